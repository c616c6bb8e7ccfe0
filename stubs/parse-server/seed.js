// Seeds the local Parse server (the stand-in for the app's hosted Parse backend) from
// seed/data.json, with the master key. The JSON uses Parse's REST encoding: Pointer, GeoPoint and
// Date values, {"__op": "AddRelation"} for relations, and {"__type": "File", "name": N} for a file
// uploaded from seed/images/N. Every object has a fixed objectId; objects that already exist are
// left as they are (promo codes keep their HandOuts), so seeding again adds only what is missing.
const fs = require('fs');
const path = require('path');
const Parse = require('parse/node');
const settings = require('./settings');

Parse.initialize(settings.appId, undefined, settings.masterKey);
Parse.serverURL = settings.serverURL;
Parse.allowCustomObjectId = true;
const useMasterKey = { useMasterKey: true };

async function decode(value) {
  switch (value.__type || value.__op) {
    case 'Pointer':
      return Parse.Object.extend(value.className).createWithoutData(value.objectId);
    case 'GeoPoint':
      return new Parse.GeoPoint(value.latitude, value.longitude);
    case 'Date':
      return new Date(value.iso);
    case 'File': {
      const bytes = fs.readFileSync(path.join(__dirname, 'seed', 'images', value.name));
      return new Parse.File(value.name, { base64: bytes.toString('base64') }).save(useMasterKey);
    }
    default:
      return value;
  }
}

async function seed() {
  const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed', 'data.json'), 'utf8'));
  for (const [className, objects] of Object.entries(data)) {
    const existing = await new Parse.Query(className)
      .containedIn('objectId', objects.map((o) => o.objectId))
      .limit(objects.length)
      .find(useMasterKey);
    const have = new Set(existing.map((o) => o.id));
    for (const { objectId, ...fields } of objects) {
      if (have.has(objectId)) continue;
      const object = new Parse.Object(className);
      object.id = objectId;
      for (const [key, value] of Object.entries(fields)) {
        if (value !== null && typeof value === 'object' && value.__op === 'AddRelation') {
          object.relation(key).add(await Promise.all(value.objects.map(decode)));
        } else {
          object.set(key, value !== null && typeof value === 'object' ? await decode(value) : value);
        }
      }
      await object.save(null, useMasterKey);
    }
  }
}

seed().catch((e) => {
  console.error('seed.js:', e.message || e);
  process.exit(1);
});
