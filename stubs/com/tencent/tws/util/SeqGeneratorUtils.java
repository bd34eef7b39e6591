// Stand-in for the host's request sequence generator: an increasing number.
package com.tencent.tws.util;

import java.util.concurrent.atomic.AtomicLong;

public class SeqGeneratorUtils {
    private static final SeqGeneratorUtils sInstance = new SeqGeneratorUtils();
    private final AtomicLong mSeq = new AtomicLong();

    public static SeqGeneratorUtils getInstance() {
        return sInstance;
    }

    public long genSeq() {
        return mSeq.incrementAndGet();
    }
}
