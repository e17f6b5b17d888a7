#!/bin/bash
# Run by the pom in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# under target/, puts their classes on the class path (target/classes), rewrites the copies
# of their resources that Debian's aapt (v1, Android 10) can't read, and makes R and the
# resource package that Robolectric reads.
set -euo pipefail
APP_PACKAGE="$1"
JETIFIER_CLASSPATH="${2:-}"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# packages whose R the app's own code imports
ALIASES="app app.core app.media.client app.ott.mobile app.resources.ui app.signup.ui com.facebook com.pushwoosh"

mkdir -p $T/aars $T/classes $T/test-aar-classes $T/generated-sources/r

unpack() { # aar, dir
    rm -rf "$2"; mkdir -p "$2"
    unzip -qo "$1" -d "$2"
}

# the framework's attribute names (API 29): style items and attributes beyond it are dropped
if [ ! -s $T/framework-attrs.txt ]; then
    aapt dump resources $FRAMEWORK | perl -ne 'print "$1\n" if /spec resource 0x0101\w+ android:attr\/(\w+):/' | sort -u > $T/framework-attrs.txt
fi

for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    [ -f "$dir/.done" ] && [ "$dir/.done" -nt "$aar" ] && continue
    # a support-library AAR (no androidx reference): Google's jetifier rewrites it to androidx in place
    unzip -p "$aar" classes.jar > $T/aar-classes.jar 2>/dev/null || true
    unzip -p $T/aar-classes.jar '*.class' > $T/aar-classes.bin 2>/dev/null || true
    if grep -aq 'android/support/v[0-9]' $T/aar-classes.bin && ! grep -aq 'androidx/' $T/aar-classes.bin; then
        java -cp "$JETIFIER_CLASSPATH" build/Jetify.java "$aar" $T/jetified.aar
        mv $T/jetified.aar "$aar"
    fi
    rm -f $T/aar-classes.jar $T/aar-classes.bin
    unpack "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' || true; done
    if [ -d "$dir/res" ]; then
        # qualifiers newer than aapt v1 knows
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
        values=$(find "$dir/res" -path '*/values*' -name '*.xml')
        [ -n "$values" ] && perl -i -0pe '
            s/<id name=/<item type="id" name=/g;
            s/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
            s/(<attr name="android:\w+")\s+format="[^"]*"/$1/g;
            s/<attr\s+format="[^"]*"\s+(name="android:\w+")/<attr $1/g;
        ' $values
        # <macro>s (material): inline their values
        perl -0 -e '
            my %m; my @files = @ARGV;
            for my $f (@files) { local $/; open my $h, "<", $f or next; my $s = <$h>;
                while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } }
            exit unless %m;
            for my $f (@files) { local $/; open my $h, "<", $f or next; my $s = <$h>; close $h; my $o = $s;
                $s =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
                for (1..3) { $s =~ s/\@macro\/(\w+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }
                if ($s ne $o) { open $h, ">", $f; print $h $s; close $h } }
        ' $(find "$dir/res" -name '*.xml')
        # references to ids declared nowhere else, outside values
        files=$(find "$dir/res" -name '*.xml' -not -path '*/values*')
        [ -n "$files" ] && perl -i -pe 's/"\@id\//"\@+id\//g' $files
        # android: attributes and style items that API 29 doesn't know; keep styleable entries under a private name
        files=$(find "$dir/res" -name '*.xml')
        [ -n "$files" ] && perl -i -0pe '
            BEGIN { local $/ = "\n"; open my $h, "<", "'$T'/framework-attrs.txt"; while (<$h>) { chomp; $k{$_} = 1 } }
            s/<item name="android:(\w+)"[^>]*>[^<]*<\/item>/exists $k{$1} ? $& : ""/ge;
            s/<attr name="android:(\w+)"/exists $k{$1} ? $& : "<attr name=\"android_$1\" format=\"float\""/ge;
            s/\s+android:(\w+)="[^"]*"/exists $k{$1} ? $& : ""/ge;
        ' $files
    fi
    touch "$dir/.done"
done

for aar in $T/test-aar/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aars/test-$(basename "$aar" .aar)
    unpack "$aar" "$dir"
    unzip -qo "$dir/classes.jar" -d $T/test-aar-classes -x 'META-INF/*' || true
done

# overlays: each AAR's res; extra packages: each AAR's own package and each package whose R its code names
overlays=()
packages=" $ALIASES "
for dir in $T/aars/*/; do
    case "$dir" in $T/aars/test-*) continue;; esac
    [ -d "$dir/res" ] && overlays+=(-S "$dir/res")
    pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml" 2>/dev/null || true)
    [ -n "$pkg" ] && packages="$packages $pkg "
    if [ -f "$dir/classes.jar" ]; then
        for p in $(unzip -p "$dir/classes.jar" '*.class' 2>/dev/null | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed 's|/R\$.*||; s|/|.|g' | sort -u); do
            packages="$packages $p "
        done
    fi
done
extra=$(echo $packages | tr ' ' '\n' | grep -vx -e "$APP_PACKAGE" -e android | grep -E "^[a-z][a-z0-9_]*(\.[a-zA-Z][a-zA-Z0-9_]*)*$" | sort -u | paste -sd: -)

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 21 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${overlays[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# The pom keeps src/main/java/androidx/core/R.java (a decompiled, incomplete copy) out of the
# compile, and that exclusion matches this generated copy too: compile the generated one here.
javac -nowarn --release 8 -d $T/classes $T/generated-sources/r/androidx/core/R.java
