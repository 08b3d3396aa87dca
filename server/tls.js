// TLS front of the local backend on https://127.0.0.1:1443: the app asks for its pictures over
// https, as its hosted backend served them, so file URLs (publicServerURL) point here.
const fs = require('fs'), http = require('http'), https = require('https');
https.createServer({ key: fs.readFileSync('tls/key.pem'), cert: fs.readFileSync('tls/cert.pem') }, (req, res) => {
	const upstream = http.request({ host: '127.0.0.1', port: 1337, path: req.url, method: req.method,
		headers: req.headers }, answer => {
		res.writeHead(answer.statusCode, answer.headers);
		answer.pipe(res);
	});
	upstream.on('error', () => res.writeHead(502).end());
	req.pipe(upstream);
}).listen(1443, '127.0.0.1');
