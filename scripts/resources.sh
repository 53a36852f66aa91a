#!/usr/bin/env bash
# Unpacks the AARs (once), makes R and target/resources.ap_ with aapt, then the binding classes.
set -e
cd "$(dirname "$0")/.."
T=target
S=""; P=""
for f in $T/aar/*.aar; do
  d=${f%.aar}
  case $d in *monitor*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  if [ ! -f $d/.unpacked ] || [ ! -d $dest ]; then
    rm -rf $d; mkdir -p $d $dest; unzip -q -o $f -d $d classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true
    if [ -f $d/classes.jar ]; then
      unzip -q -o $d/classes.jar -d $dest -x 'META-INF/*' 2>/dev/null || true
      unzip -q -o $d/classes.jar 'META-INF/*.kotlin_module' -d $dest 2>/dev/null || true
    fi
    touch $d/.unpacked
  fi
  [ -d $d/res ] && S="$S -S $d/res"
  pk=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$pk"
done
python3 scripts/aapt1-compat.py $T/aar >/dev/null
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages ${P#:}
rm -rf $T/generated-sources/bindings
python3 scripts/bindings.py src/main/java $T/generated-sources/bindings
