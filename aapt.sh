#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support library AARs that Maven copied to target/aar,
# puts their classes into target/classes, and links all resources with aapt into R.java and
# target/app.ap_, the resource table that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aar/*.aar; do
	dir="$out/$(basename "$aar" .aar)"
	unzip -qo "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
	if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
	# A library whose code reads its own R gets that R generated in its package.
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res[@]}" -A src/main/assets \
	-J target/generated-sources/r -F target/app.ap_ --extra-packages "$extra"
