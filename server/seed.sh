#!/usr/bin/env bash
# Puts one example organizer ("example-organizer", app "jonkoping") and its content into the
# running backend, plus a user of another app that the organizer list must not show.
# Skips when the organizer is already there. Run server/start.sh first.
set -euo pipefail
api=http://127.0.0.1:1337/parse
keys=(-H 'X-Parse-Application-Id: solravia-app' -H 'X-Parse-Master-Key: solravia-master' -H 'Content-Type: application/json')

if curl -fsG "${keys[@]}" "$api/classes/_User" --data-urlencode 'where={"username":"example-organizer"}' \
	| grep -q objectId; then
	echo "example-organizer is already seeded"
	exit 0
fi

# The organizer's background picture: a placeholder of the app's own.
picture=$(curl -fsS "${keys[@]:0:4}" -H 'Content-Type: image/png' -X POST "$api/files/background.png" \
	--data-binary @"$(dirname "$0")/../src/main/res/drawable/ic_calendar.png" | sed 's/.*"name":"\([^"]*\)".*/\1/')

day() { date -u -d "$1" +%Y-%m-%dT$2:00.000Z; }
row() { echo "{\"method\":\"POST\",\"path\":\"/parse/$1\",\"body\":{$2}},"; }
u='"username":"example-organizer"'
ev() { row classes/Event "$u,\"title\":\"$1\",\"dateTime\":{\"__type\":\"Date\",\"iso\":\"$2\"},\"location\":\"$3\",\"lat\":\"57.7826\",\"lng\":\"14.1618\",\"food\":\"$4\",\"bring\":\"$5\",\"description\":\"$6\""; }
requests=$(
	ev "Welcome party" "$(day '+1 day' 18:30)" "Student house" "Pizza" "Student card" "Meet everyone before term starts."
	ev "City rally" "$(day '+8 days' 10:00)" "Main square" "" "Good shoes" "Teams race through town."
	ev "Kick-off lunch" "$(day '-7 days' 12:00)" "Campus cafe" "Soup" "" "The first meal together."
	row classes/Message "$u,\"message\":\"Welcome! The calendar is up.\""
	row classes/Message "$u,\"message\":\"Remember the city rally next week.\""
	row classes/Message '"username":"example-union","message":"News from the student union."'
	row classes/Team "$u,\"teamname\":\"Red team\",\"score\":42"
	row classes/Team "$u,\"teamname\":\"Blue team\",\"score\":57"
	row classes/Team "$u,\"teamname\":\"Green team\",\"score\":13"
	row classes/Song "$u,\"songname\":\"Morning song\",\"melody\":\"Old folk tune\",\"text\":\"Rise and sing,\\nthe day is here.\",\"sortOrder\":1"
	row classes/Song "$u,\"songname\":\"Evening song\",\"melody\":\"Lullaby\",\"text\":\"Sit and sing,\\nthe night is near.\",\"sortOrder\":2"
	row classes/Contact "$u,\"name\":\"Anna Andersson\",\"email\":\"anna@example.org\",\"phone\":\"+46700000001\",\"sortOrder\":1"
	row classes/Contact "$u,\"name\":\"Bertil Berg\",\"email\":\"bertil@example.org\",\"phone\":\"+46700000002\",\"sortOrder\":2"
	row classes/Union "$u,\"title\":\"Engineering union\",\"website\":\"www.example.org\",\"description\":\"For engineering students.\",\"sortOrder\":1"
	row classes/Union "$u,\"title\":\"Health union\",\"website\":\"http://example.org/health\",\"description\":\"For health students.\",\"sortOrder\":2"
	row classes/ExtraInfo "$u,\"title\":\"Housing\",\"description\":\"Ask us about rooms.\",\"sortOrder\":1"
	row classes/ExtraInfo "$u,\"title\":\"Safety\",\"description\":\"Call the hotline any time.\",\"sortOrder\":2"
	row users '"username":"example-other-app","password":"example","app":"other","name":"Other app organizer","ACL":{"*":{"read":true}}'
	echo '{"method":"POST","path":"/parse/users","body":{"username":"example-organizer","password":"example",
		"app":"jonkoping","name":"Example organizer","ACL":{"*":{"read":true}},
		"backgroundColor":"#F2EEE4","primaryColor":"#1E3A5F","secondaryColor":"#E07A1F","textBox":"Welcome to the example organizer!",
		"hotline":"+46700000000","website":"www.example.org","ads":true,
		"backgroundPicture":{"__type":"File","name":"'"$picture"'"},
		"hasCalendar":true,"hasMessages":true,"hasCup":true,"hasSongbook":true,
		"hasWebpage":true,"hasContacts":true,"hasUnions":true,"hasExtraInfo":true}}'
)
curl -fsS "${keys[@]}" -X POST "$api/batch" -d "{\"transaction\":true,\"requests\":[$requests]}" >/dev/null
echo "seeded example-organizer"
