#!/bin/sh
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied to target/aar
# on the class path and makes R (also for each AAR's package) and target/resources.ap_ with aapt.
set -e
cd target
rm -rf aars && mkdir -p aars classes generated-sources/r
res="" packages=""
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
# Debian's aapt is v1 with API 29's framework: rewrite what it can't read.
for values in aars/*/res/values/values.xml; do
    sed -i -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$values"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "${packages#:}" -F resources.ap_
