#!/bin/sh
# Makes R and resources.ap_ (in the build folder, target by default) from src/main/res with Debian's aapt2 (maven generate-sources).
# Every name that the first commit's R.java declares keeps its value through --stable-ids.
set -e
cd "$(dirname "$0")"
out=${1:-target}
mkdir -p $out/generated-sources/r $out/compiled-res
awk '/static final class/ { type = $5 }
	type != "styleable" && /static final int [A-Za-z_0-9]+ *=/ {
		split($0, kv, "="); name = kv[1]; sub(/.*static final int +/, "", name); sub(/ +$/, "", name)
		value = kv[2]; sub(/;.*/, "", value); gsub(/ /, "", value)
		if (value !~ /^0x/) value = sprintf("0x%08x", value)
		print "com.talmeria.mainChina:" type "/" name " = " value
	}' src/main/java/com/talmeria/mainChina/R.java > $out/stable-ids.txt
rm -rf $out/compiled-res/* $out/generated-sources/r/*
aapt2 compile --dir src/main/res -o $out/compiled-res/res.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
	--manifest src/main/AndroidManifest.xml --auto-add-overlay \
	--stable-ids $out/stable-ids.txt --java $out/generated-sources/r \
	$(test -d src/main/assets && echo -A src/main/assets) -o $out/resources.ap_ $out/compiled-res/res.zip
