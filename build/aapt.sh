#!/usr/bin/env bash
# Makes R.java for the app's package and, with the same ids, for every other package that names R
# (the project's own and the AARs' with resources), and the resource apk that Robolectric loads.
# Usage: aapt.sh <app module dir>
set -euo pipefail
app=$(cd "$1" && pwd)
root=$(cd "$app/.." && pwd)
aars=$root/build/android-aars/target/aars
gen=$app/target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
packages="ru.taltavia.faktura.multibank:ru.taltavia.faktura:ru.zaltevio.mydss.sdk.v2"
res=(-S "$root/src/main/res")
for d in "$root"/stubs/src/main/res; do [ -d "$d" ] && res+=(-S "$d"); done
for pkg in $(cat "$root"/stubs/src/main/res-packages.txt 2>/dev/null); do packages="$packages:$pkg"; done
for d in $(ls -d "$aars"/*/ | sort); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -n "$(find "$d/assets" -type f 2>/dev/null | head -1)" ] && res+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J "$gen" -F "$app/target/resources.ap_" --extra-packages "$packages"
