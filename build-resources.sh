#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path (target/classes), links every res/ folder with
# Debian's aapt2 into resources.ap_ and the R classes, and writes Robolectric's test_config.
# Usage: build-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
app_package=com.velrevik.foregroundprinter
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/aar-x" "$target/res-flat" "$gen"

libs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-x/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$target/res-flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$target/res-flat/$name.zip"
    libs+=(-R "$target/res-flat/$name.zip")
  fi
done

# The committed androidx/navigation/common/R.java keeps its attr ids: the table must hold them there.
grep -o 'int [A-Za-z_]* = 0x[0-9a-f]*' src/main/java/androidx/navigation/common/R.java \
  | sed "s/int \(.*\) = \(.*\)/$app_package:attr\/\1 = \2/" > "$target/stable-ids.txt"

rm -f "$target/res-flat/app.zip"
aapt2 compile --dir src/main/res -o "$target/res-flat/app.zip"
rm -rf "$gen" && mkdir -p "$gen"
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --auto-add-overlay --stable-ids "$target/stable-ids.txt" --java "$gen" --custom-package "$app_package" \
  "${libs[@]}" -R "$target/res-flat/app.zip"

# R of the other packages: inner classes that extend the app R's (static fields resolve through
# the superclass), so one table serves every library and the code's own packages.
app_r=$gen/${app_package//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
types=$(grep -o 'public static class [a-z]*' "$app_r" | awk '{print $4}')
packages=$(for d in "$target"/aar-x/*; do
  [ -f "$d/AndroidManifest.xml" ] && grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2
done; echo ru.velrevik.ui com.velrevik.printer.core com.velrevik.driver com.example.infrastructure)
for p in $(echo "$packages" | sort -u); do
  [ "$p" = "$app_package" ] || [ "$p" = androidx.navigation.common ] && continue
  mkdir -p "$gen/${p//.//}"
  {
    echo "package $p;"
    echo "public final class R {"
    for t in $types; do echo "  public static class $t extends $app_package.R.$t {}"; done
    echo "}"
  } > "$gen/${p//.//}/R.java"
done

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
