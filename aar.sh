#!/bin/sh
# Build step (Maven's generate-sources): Maven puts no AAR on a class path, so this unpacks the classes of the AARs
# that it copied to target/aar into target/classes, and makes their R classes, which AARs don't hold:
# com.facebook.react.R from React Native's R.txt (its res needs appcompat), the rest with Debian's aapt, which also
# links the resource apk that Robolectric loads.
set -e
T=target; R=$T/generated-sources/r
mkdir -p $T/classes $R/com/facebook/react $T/test-classes/com/android/tools
S="-S stubs/res"; P=io.didomi.sdk
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $T/classes
  case $d in *react-android*)
    # R.txt's ids are all 0: each (type, name) gets its own, outside aapt's 0x7f range.
    awk '!($2 in t) { t[$2] = ++n; o[n] = $2 }
      { b[$2] = b[$2] sprintf("    public static final int %s = 0x7e%02x%04x;\n", $3, t[$2], ++c[$2]) }
      END { print "package com.facebook.react;\npublic final class R {"
        for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", o[i], b[o[i]]; print "}" }' \
      $d/R.txt > $R/com/facebook/react/R.java
    continue;; esac
  [ -n "$(ls $d/res 2>/dev/null)" ] || continue
  # Debian's aapt 1 knows no <id> element and no android:lStar.
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $P -J $R -F $T/resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.apk" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
