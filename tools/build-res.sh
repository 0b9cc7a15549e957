#!/usr/bin/env bash
# Compiles app + library resources with Debian's aapt (v1) into target/resources.ap_ and writes
# R.java for every library package (non-final ids) into target/generated-sources/aapt-r.
# usage: tools/build-res.sh <basedir> <target dir>
set -euo pipefail
BASE=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
AARS=$T/aars; SAN=$T/aar-res; GEN=$T/generated-sources/aapt-r; RAW=$T/aapt-r-raw
rm -rf "$SAN" "$GEN" "$RAW"; mkdir -p "$SAN" "$GEN" "$RAW"
S_ARGS=(); PKGS=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  # library package from its manifest
  if [ -f "$d/AndroidManifest.xml" ] && [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$SAN/$n"
    # framework-res here is Android 10 (API 29): drop attributes it does not define
    { grep -rlE "android:lStar" "$SAN/$n" || true; } | xargs -r sed -i -E '/<attr name="android:lStar"\s*\/>/d; s/\s+android:lStar="[^"]*"//g'
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    { grep -rlE "<id name=" "$SAN/$n" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g'
    S_ARGS+=(-S "$SAN/$n")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'cz.obranix.kiosk' | paste -sd: -)
aapt package -f --auto-add-overlay --non-constant-id \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -I "$FW" \
  --min-sdk-version 26 --target-sdk-version 34 \
  --extra-packages "$EXTRA" \
  -m -J "$RAW" -F "$T/resources.ap_"
# keep only library R classes; the app R (and androidx.viewpager.R) are committed sources
(cd "$RAW" && find . -name R.java) | while read -r f; do
  case "$f" in ./cz/obranix/kiosk/R.java|./androidx/viewpager/R.java) continue;; esac
  mkdir -p "$GEN/$(dirname "$f")"; cp "$RAW/$f" "$GEN/$f"
done
echo "build-res: $(ls "$SAN" | wc -l) library res dirs, $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra R packages -> $T/resources.ap_"
