// Settings of the local Parse server that stands in for the app's hosted Parse backend, shared by
// server.js and seed.js. The app points at serverURL + '/' with appId and clientKey.
module.exports = {
  appId: 'sampleit',
  clientKey: 'sampleit-client',
  masterKey: 'sampleit-master',
  port: 1337,
  serverURL: 'http://127.0.0.1:1337/parse',
  databaseURI: 'postgres://postgres@127.0.0.1:5433/sampleit',
};
