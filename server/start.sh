#!/usr/bin/env bash
# Starts the local backend (PostgreSQL + Parse Server on http://127.0.0.1:1337/parse) and makes
# sure every class the app queries exists. Idempotent; run as root.
set -euo pipefail
cd "$(dirname "$0")"

missing=""
[ -x /usr/bin/pg_ctlcluster ] || missing="postgresql"
command -v curl >/dev/null || missing="$missing curl"
if [ -n "$missing" ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get install -y -q $missing || { apt-get update -q && apt-get install -y -q $missing; }
fi

pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
psql_postgres() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(psql_postgres "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] \
	|| psql_postgres "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(psql_postgres "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] \
	|| psql_postgres "CREATE DATABASE parse OWNER parse"

[ -d node_modules ] || npm ci --no-audit --no-fund --loglevel=error

# A certificate for the TLS front, and a Java trust store (the JDK's plus it) for the tests.
if [ ! -f tls/truststore.p12 ]; then
	mkdir -p tls
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
		-addext subjectAltName=IP:127.0.0.1 -keyout tls/key.pem -out tls/cert.pem 2>/dev/null
	keytool -importkeystore -noprompt -srckeystore "$(dirname "$(readlink -f "$(command -v java)")")/../lib/security/cacerts" \
		-srcstorepass changeit -destkeystore tls/truststore.p12 -deststorepass changeit >/dev/null 2>&1
	keytool -importcert -noprompt -alias solravia-local -file tls/cert.pem \
		-keystore tls/truststore.p12 -storepass changeit >/dev/null 2>&1
fi
if ! curl -fs --cacert tls/cert.pem https://127.0.0.1:1443/parse/health >/dev/null 2>&1; then
	setsid nohup node tls.js >tls.log 2>&1 </dev/null &
fi

health() { curl -fs http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
	setsid nohup node node_modules/parse-server/bin/parse-server config.json \
		>parse-server.log 2>&1 </dev/null &
	echo $! >parse-server.pid
	for i in $(seq 60); do
		health && break
		kill -0 "$(cat parse-server.pid)" 2>/dev/null && [ "$i" -lt 60 ] \
			|| { echo "parse-server did not start; see server/parse-server.log" >&2; tail -20 parse-server.log >&2; exit 1; }
		sleep 1
	done
fi

# Classes and fields the app reads; content is read-only for clients (written with the master key).
node - <<'EOF'
const S = 'String', N = 'Number', D = 'Date', F = 'File', B = 'Boolean';
const classes = {
	Ad: { username: S, banner: F, slots: N, website: S },
	Contact: { username: S, name: S, email: S, phone: S, sortOrder: N },
	Event: { username: S, title: S, dateTime: D, location: S, lat: S, lng: S, food: S, bring: S, description: S },
	ExtraInfo: { username: S, title: S, description: S, sortOrder: N },
	Message: { username: S, message: S },
	Song: { username: S, songname: S, melody: S, text: S, sortOrder: N },
	Team: { username: S, teamname: S, score: N },
	Union: { username: S, title: S, website: S, description: S, sortOrder: N },
	_User: { app: S, name: S, backgroundPicture: F, logoPicture: F, backgroundColor: S, primaryColor: S,
		secondaryColor: S, textBox: S, hotline: S, website: S, evaluation: S, ads: B,
		hasCalendar: B, hasMessages: B, hasCup: B, hasSongbook: B, hasWebpage: B, hasContacts: B,
		hasUnions: B, hasExtraInfo: B, customCalendarName: S, customMessagesName: S, customCupName: S,
		customSongbookName: S, customWebpageName: S, customContactsName: S, customUnionsName: S,
		customExtraInfoName: S },
	_Installation: { username: S },
};
const readOnly = { find: { '*': true }, get: { '*': true }, count: { '*': true }, create: {}, update: {},
	delete: {}, addField: {}, protectedFields: { '*': [] } };
const url = 'http://127.0.0.1:1337/parse/schemas';
const headers = { 'X-Parse-Application-Id': 'solravia-app', 'X-Parse-Master-Key': 'solravia-master',
	'Content-Type': 'application/json' };
async function call(method, path, body) {
	const res = await fetch(url + path, { method, headers, body: body && JSON.stringify(body) });
	const json = await res.json();
	if (!res.ok) throw new Error(method + ' /schemas' + path + ': ' + JSON.stringify(json));
	return json;
}
(async () => {
	const existing = {};
	for (const s of (await call('GET', '')).results) existing[s.className] = s.fields;
	for (const [className, wanted] of Object.entries(classes)) {
		const have = existing[className];
		const fields = {};
		for (const [name, type] of Object.entries(wanted))
			if (!have || !have[name]) fields[name] = { type };
		if (!Object.keys(fields).length) continue;
		const system = className.startsWith('_');
		await call(have ? 'PUT' : 'POST', '/' + className,
			{ className, fields, ...(have || system ? {} : { classLevelPermissions: readOnly }) });
		console.log((have ? 'added fields to ' : 'created ') + className + ': ' + Object.keys(fields).join(', '));
	}
})().catch(e => { console.error(e.message); process.exit(1); });
EOF
