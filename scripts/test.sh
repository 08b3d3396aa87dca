#!/usr/bin/env bash
# Builds the app and runs its tests: installs what the build needs, starts the backend, runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
bash server/start.sh
mvn -B test "$@"
