#!/bin/sh
# Build steps Maven has no plugin for: the AARs' classes, R from the resources (aapt, package 0x7b)
# and the stand-in native library appinfo. Run by exec-maven-plugin in generate-sources.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/native
for a in support-compat monitor; do
    mkdir -p $T/aar/$a && (cd $T/aar/$a && jar xf ../$a.aar classes.jar)
done
(cd $T/classes && jar xf ../aar/support-compat/classes.jar android)
aapt package -f -m -J $T/generated-sources/r --extra-packages com.tencent.tws.sharelib \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
java tools/Package7b.java $T/resources.ap_
find $T/generated-sources/r -name R.java -exec sed -i 's/=0x7f/=0x7b/' {} +
JH=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -I$JH/include -I$JH/include/linux stubs/appinfo.c -o $T/native/libappinfo.so
