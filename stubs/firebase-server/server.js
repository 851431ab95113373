// Stand-in for the Firebase Realtime Database servers that the app talks to, which can't be had
// here: the npm package firebase-server keeps one in-memory database per host, behind one TLS
// WebSocket listener on 127.0.0.1 (port 443 unless given). The client asks for its database by the
// first label of the host (wss://<host>/.ws?ns=<label>), and each database is named after its host,
// which the client is told in the handshake and reconnects to.
// Usage: node server.js <PKCS12 key store> <its password> [port]
const fs = require('fs');
const https = require('https');
const FirebaseServer = require('firebase-server');

const [keyStore, password, port = 443] = process.argv.slice(2);
const databases = {};
for (const host of ['chatdb.example', 'chat-b.example']) {
    databases[host.split('.')[0]] = new FirebaseServer({ noServer: true }, host);
}
const server = https.createServer({ pfx: fs.readFileSync(keyStore), passphrase: password });
server.on('upgrade', (request, socket, head) => {
    const database = databases[new URL(request.url, 'https://localhost').searchParams.get('ns')];
    if (!database) {
        socket.destroy();
        return;
    }
    database.wss.handleUpgrade(request, socket, head, (ws) => database.wss.emit('connection', ws, request));
});
server.listen(port, '127.0.0.1', () => console.log(`firebase stand-in listening on 127.0.0.1:${port}`));
