// The local Parse server standing in for the app's hosted Parse backend: parse-server on the
// private PostgreSQL cluster, files on disk. start.sh runs it with .data/ as its working
// directory, so FSFilesAdapter's files/ and parse-server's logs/ land there.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const settings = require('./settings');

ParseServer.startApp({
  databaseURI: settings.databaseURI,
  appId: settings.appId,
  clientKey: settings.clientKey,
  masterKey: settings.masterKey,
  serverURL: settings.serverURL,
  publicServerURL: settings.serverURL,
  mountPath: '/parse',
  host: '127.0.0.1',
  port: settings.port,
  filesAdapter: new FSFilesAdapter(),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  // seed.js gives its objects fixed objectIds; clients that send none still get generated ones.
  allowCustomObjectId: true,
}).catch(() => process.exit(1));
