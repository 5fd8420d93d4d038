#!/usr/bin/env bash
# The Android resource step, run by Maven in generate-sources: unpacks the AARs, puts their classes where
# javac and surefire see them, compiles the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_, and compiles the AARs' R classes (the app's own R is src/main/java/.../R.java).
set -eu
cd "$(dirname "$0")/target"
rm -rf r && mkdir -p classes r
args=()
packages=()
for file in aar/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "../$(basename "$file")")
  if [ -f "$aar/classes.jar" ]; then (cd classes && jar xf "../$aar/classes.jar"); fi
  [ -d "$aar/res" ] || continue
  grep -rlZ '<id name=' "$aar/res" | xargs -0 -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
  args+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${args[@]}" -A ../src/main/assets -m -J r -F resources.ap_
rm r/com/elratia/app/R.java
javac -nowarn -d classes $(find r -name R.java)
