#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# test-scope ones into target/test-classes) and makes R and the resource APK with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
T=$root/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=(io.selrera.ui io.selrera.actions.android io.selrera.core.android)
for dir in "$T"/aars/*; do
  [ -d "$dir" ] || continue
  scope=$(basename "$dir")
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    unpacked=$T/aar/$scope/$(basename "$aar" .aar)
    mkdir -p "$unpacked"
    (cd "$unpacked" && jar xf "$aar")
    for j in "$unpacked"/classes.jar "$unpacked"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    rm -rf "$out/META-INF/MANIFEST.MF"
    [ "$scope" = test ] && continue
    if [ -d "$unpacked/res" ] && [ -n "$(ls -A "$unpacked/res")" ]; then
      res_args+=(-S "$unpacked/res")
    fi
    p=$(grep -o 'package="[^"]*"' "$unpacked/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    [ -n "$p" ] && packages+=("$p")
  done
done
# chromecast api-v2 is built on protobuf-java 2.6, which can't share the 3.x the rpc part needs: its classes go
# into target/classes, ahead of its jar, bound to a copy of protobuf 2.6 under su/litvak/chromecast/protobuf.
r=$T/relocate
java -cp "$r/asm-9.11.1.jar:$r/asm-commons-9.11.1.jar:$r/asm-tree-9.11.1.jar" build/Relocate.java "$T/classes" \
  com/google/protobuf/ su/litvak/chromecast/protobuf/ "$r/api-v2-0.11.3.jar" "$r/protobuf-java-2.6.0.jar"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/app.ap_"
# The app keeps its databases where Android keeps an app's data (sqldroid opens /data/data/<package>/...);
# Robolectric, the host here, has no such folder. Each build starts from a fresh install.
rm -rf /data/data/io.selrera.app 2>/dev/null
mkdir -p /data/data/io.selrera.app 2>/dev/null || echo "prepare.sh: cannot make /data/data/io.selrera.app (the app's databases go there)" >&2
