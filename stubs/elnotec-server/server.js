// Stand-in for the beacon SDK's (com.elnotec) vendor server, which can't be had here. Written from
// the SDK's callers: device registration, location updates, nearby beacons/geofences/actions, log
// batches and the webhooks its actions post to. Answers come from data.json; everything received
// is kept in memory for tests (GET /_/state, POST /_/reset).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const PORT = Number(process.env.ELNOTEC_SERVER_PORT || 8085);
const DATA = process.env.ELNOTEC_SERVER_DATA || path.join(__dirname, 'data.json');

// Bits as the SDK reads them: state/Feature.java and push/PushOptions.java.
const FEATURES = {NEARBY_BEACONS: 1, NEARBY_TIMER: 2, NEARBY_LOCATION: 4, DWELL_ACTIONS: 8};
const PUSH_OPTIONS = {LOCATION_UPDATE: 1, PERSISTENT_CONNECT: 2, SLC: 4, TIMED_UPDATES: 8,
  UPDATE_CACHE: 16, REREGISTER: 32, EXPIRE_CACHE_ITEMS: 64};

let state;
function reset() {
  state = {devices: {}, updates: [], nearby: [], logs: [], webhooks: []};
}
reset();

// Read on every request, so edits to the data file apply without a restart.
function application(id) {
  const data = JSON.parse(fs.readFileSync(DATA, 'utf8'));
  return data.applications.find((a) => a.id === id);
}

function bits(names, table) {
  return (names || []).reduce((acc, n) => {
    if (!(n in table)) throw new Error('unknown name in data file: ' + n);
    return acc | table[n];
  }, 0);
}

function now() {
  return new Date().toISOString();
}

// Great-circle distance in metres.
function distance(lat1, lon1, lat2, lon2) {
  const r = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * r / 2) ** 2 +
    Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lon2 - lon1) * r / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(a));
}

function register(deviceId, body) {
  const app = application(body.application_id);
  if (!app) return [404, {error: 'unknown application_id: ' + body.application_id}];
  const config = {o: bits(app.push_options, PUSH_OPTIONS), f: bits(app.features, FEATURES)};
  const known = state.devices[deviceId];
  const alias = known ? known.alias :
    'dev-' + crypto.createHash('sha1').update(app.id + '/' + deviceId).digest('hex').slice(0, 10);
  state.devices[deviceId] = Object.assign({}, body, {
    alias, registrations: (known ? known.registrations : 0) + 1, registered_at: now()});
  // Keys are the proximity UUIDs the SDK scans for, in the upper-case dashed form it compares.
  const uuids = {};
  for (const b of app.beacons) {
    const uuid = b.ibeacon.uuid.toUpperCase();
    (uuids[uuid] = uuids[uuid] || {beacons: []}).beacons.push(b.id);
  }
  return [200, {alias, config_payload: config, beacons: uuids}];
}

// Beacons and geofences near loc (within meta.radius_meters) plus beacons matching the ranged
// ids; actions attached to those, their target lists cut to what this answer carries.
function nearby(body) {
  const app = application(body.application_id);
  if (!app) return [404, {error: 'unknown application_id: ' + body.application_id}];
  const radius = app.meta.radius_meters;
  const loc = body.loc && typeof body.loc.lat === 'number' && typeof body.loc.lon === 'number' ?
    body.loc : null;
  const ranged = (body.ranged_beacons || []).map((r) => r.id || {});
  const beacons = app.beacons.filter((b) =>
    (loc && b.location &&
      distance(loc.lat, loc.lon, b.location.lat, b.location.lon) <= radius) ||
    ranged.some((id) => String(id.uuid).toUpperCase() === b.ibeacon.uuid.toUpperCase() &&
      Number(id.major) === b.ibeacon.major && Number(id.minor) === b.ibeacon.minor));
  const geofences = loc ? app.geofences.filter((g) => distance(loc.lat, loc.lon,
    g.location.lat, g.location.lon) - g.location.radius <= radius) : [];
  const beaconIds = beacons.map((b) => b.id);
  const geofenceIds = geofences.map((g) => g.id);
  const actions = [];
  for (const a of app.actions) {
    const ab = (a.beacons || []).filter((id) => beaconIds.includes(id));
    const ag = (a.geofences || []).filter((id) => geofenceIds.includes(id));
    if (ab.length || ag.length) actions.push(Object.assign({}, a, {beacons: ab, geofences: ag}));
  }
  return [200, {
    actions,
    beacons: beacons.map((b) => ({id: b.id, name: b.name, monitoring: b.monitoring, tags: b.tags,
      ibeacon: {uuid: b.ibeacon.uuid.toUpperCase(), major: b.ibeacon.major, minor: b.ibeacon.minor}})),
    geofences: geofences.map((g) => ({id: g.id, name: g.name, tags: g.tags, location: g.location})),
    meta: app.meta,
  }];
}

function route(method, url, body) {
  let m;
  if (method === 'POST' && (m = url.match(/^\/api\/v3\/devices\/([^/]+)\/register$/))) {
    return register(decodeURIComponent(m[1]), body);
  }
  if (method === 'POST' && (m = url.match(/^\/api\/v3\/devices\/([^/]+)\/update$/))) {
    state.updates.push({device_id: decodeURIComponent(m[1]), received_at: now(), body});
    return [200, {status: 'ok'}];
  }
  if (method === 'PUT' && url === '/api/v4/beacons/nearby') {
    const answer = nearby(body);
    state.nearby.push({received_at: now(), body, status: answer[0]});
    return answer;
  }
  if (method === 'POST' && url === '/api/v4/beacons/logs') {
    state.logs.push({received_at: now(), body});
    return [200, {status: 'ok', beacons: Object.keys(body.beacons || {}).length,
      region_events: (body.region_events || []).length,
      action_events: (body.action_events || []).length}];
  }
  if (method === 'POST' && (m = url.match(/^\/webhook\/([^/]+)$/))) {
    // A name "fail" or starting "fail-" answers 500, for the SDK's retry path.
    const name = decodeURIComponent(m[1]);
    const status = /^fail(-|$)/.test(name) ? 500 : 200;
    state.webhooks.push({name, status, received_at: now(), body});
    return [status, status === 200 ? {status: 'ok'} : {error: 'webhook ' + name + ' fails'}];
  }
  if (method === 'GET' && url === '/_/state') return [200, state];
  if (method === 'POST' && url === '/_/reset') {
    reset();
    return [200, {status: 'reset'}];
  }
  return [404, {error: 'no route for ' + method + ' ' + url}];
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let answer;
    const text = Buffer.concat(chunks).toString('utf8');
    try {
      let body = {};
      try {
        if (text.trim() !== '') body = JSON.parse(text);
      } catch (e) {
        body = null;
      }
      answer = body === null || typeof body !== 'object' || Array.isArray(body) ?
        [400, {error: 'body must be a JSON object'}] :
        route(req.method, req.url.split('?')[0], body);
    } catch (e) {
      console.error(e);
      answer = [500, {error: String(e.message || e)}];
    }
    res.writeHead(answer[0], {'Content-Type': 'application/json'});
    res.end(JSON.stringify(answer[1]));
  });
});

server.listen(PORT, '127.0.0.1', () => {
  console.log('elnotec stand-in server on http://127.0.0.1:' + PORT + ' (data ' + DATA + ')');
});
