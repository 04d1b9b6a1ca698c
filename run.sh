#!/bin/sh
# Starts the game the way a player does: builds, starts the activation stand-in (stubs/billing),
# opens the MIDlet in the MicroEmulator Swing window at 320 x 240, and stops the stand-in after.
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test || exit 1
java -cp target/classes billing.ActivationServer 18765 &
server=$!
java -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main \
  --resizableDevice 320 240 --rms file --quit --propertiesjad game.jad GameMIDlet
status=$?
kill $server
exit $status
