/*
 * Copies every entry of the zip named by the first argument into a ".tmp" file in the same order
 * and with the same compression method, patching only resources.arsc and the ".xml" entries in
 * memory, then moves the copy over the original. patchPackageChunk walks the top-level chunks of
 * resources.arsc, while patchReferences scans raw bytes for the 8-byte value layout; both read
 * little-endian fields through u16 and u32.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Sets the resource package id of an aapt-made .ap_ to 0x7b, the id the plug-in's R values carry
 * (aapt v1 always writes 0x7f): the package chunk of resources.arsc, and every reference value
 * (Res_value of type reference or attribute) in resources.arsc and the compiled XML files.
 * Usage: java tools/Package7b.java target/resources.ap_
 */
public class Package7b {
    public static void main(String[] args) throws Exception {
        File apk = new File(args[0]);
        File out = new File(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk); ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            List<? extends ZipEntry> entries = new ArrayList<>(java.util.Collections.list(zip.entries()));
            for (ZipEntry e : entries) {
                byte[] data;
                try (InputStream in = zip.getInputStream(e)) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    in.transferTo(bos);
                    data = bos.toByteArray();
                }
                if (e.getName().equals("resources.arsc")) {
                    patchPackageChunk(data);
                    patchReferences(data);
                } else if (e.getName().endsWith(".xml")) {
                    patchReferences(data);
                }
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // A STORED entry needs its size, compressed size and CRC before putNextEntry, or
                // ZipOutputStream throws ZipException; DEFLATED entries get these computed as they
                // are written.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                zos.putNextEntry(n);
                zos.write(data);
                zos.closeEntry();
            }
        }
        // Runs only after the try block has closed both zips, so the copy is complete before it
        // replaces the input.
        Files.move(out.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static int u16(byte[] b, int i) {
        // Little-endian: the bytes 0x00, 0x02 give 0x0200.
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int u32(byte[] b, int i) {
        return u16(b, i) | u16(b, i + 2) << 16;
    }

    private static void patchPackageChunk(byte[] b) {
        // The table header's own size, read at offset 2, skips to its first child chunk.
        int offset = u16(b, 2);
        while (offset < b.length) {
            if (u16(b, offset) == 0x0200) {
                // The package id is a little-endian u32 at offset 8 of the package chunk, so
                // writing its low byte turns 0x7f into 0x7b.
                b[offset + 8] = 0x7b;
            }
            // A chunk's total size at offset 4 counts its header and body, so adding it lands on
            // the next sibling chunk.
            offset += u32(b, offset + 4);
        }
    }

    private static void patchReferences(byte[] b) {
        for (int i = 0; i + 7 < b.length; i++) {
            // Res_value layout: size 8, res0 0, dataType 1 or 2, then a little-endian u32 whose
            // top byte at i+7 is the package id. For example, 0x7f010002 becomes 0x7b010002.
            if (b[i] == 8 && b[i + 1] == 0 && b[i + 2] == 0 && (b[i + 3] == 1 || b[i + 3] == 2)
                    && b[i + 7] == 0x7f) {
                b[i + 7] = 0x7b;
            }
        }
    }
}
