#!/usr/bin/env bash
# Starts the app as its users do: the backend with the example organizer, then the launcher
# activity under Robolectric. Each argument is a row or button text to tap in turn, e.g.
#   bash scripts/start.sh "Example organizer" Kalender
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
bash server/start.sh
bash server/seed.sh
taps=$(IFS='|'; echo "$*")
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="$taps" 2>&1 \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -E '^\| |BUILD|ERROR'
