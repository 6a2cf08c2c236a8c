#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin): puts the classes of every AAR that
# copy-dependencies left in target/aar onto the class path (target/classes), compiles the app's
# and the libraries' resources with Debian's aapt into R classes and target/resources.ap_, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp=$(ls $T/aar | sort | md5sum | cut -d' ' -f1)
if [ "$(cat $T/aar-unpacked/.stamp 2>/dev/null)" != "$stamp" ]; then
  rm -rf $T/aar-unpacked
  for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p $T/aar-unpacked/$name
    (cd $T/aar-unpacked/$name && unzip -qo "../../aar/$name.aar" classes.jar AndroidManifest.xml 'res/*' R.txt 2>/dev/null || true)
    if [ -f $T/aar-unpacked/$name/classes.jar ]; then
      mkdir -p $T/classes
      (cd $T/classes && unzip -qo ../aar-unpacked/$name/classes.jar)
    fi
  done
  echo "$stamp" > $T/aar-unpacked/.stamp
fi

args=(-S src/main/res)
pkgs=()
for d in $T/aar-unpacked/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -d "$d/res" ] || [ -f "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
rm -rf $T/r-tmp && mkdir -p $T/r-tmp $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${args[@]}" -A src/main/assets -J $T/r-tmp --extra-packages "$extra" -F $T/resources.ap_
(cd $T/r-tmp && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname $T/generated-sources/r/$f)"
  cmp -s $T/r-tmp/$f $T/generated-sources/r/$f || cp $T/r-tmp/$f $T/generated-sources/r/$f
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.weibo.atao
PROPS
