// Cloud code of the local Parse server standing in for the app's hosted Parse backend: the two
// functions the app calls (MainActivity / SpinnerFragment through ParseCloud).

// FetchPromo: hands out one saved PromoCode object (PromoCode, PromoDescription, ExpireDate, and
// createdAt, which PromoCode(ParseObject, int) reads), each code once. Taking a code increments
// its HandOuts counter in the database; only the caller that brought it to 1 gets the code, so two
// concurrent calls never get the same one. Expired codes are not handed out.
Parse.Cloud.define('FetchPromo', async () => {
  for (;;) {
    const codes = await new Parse.Query('PromoCode')
      .doesNotExist('HandOuts')
      .greaterThan('ExpireDate', new Date())
      .ascending('ExpireDate')
      .limit(10)
      .find({ useMasterKey: true });
    if (codes.length === 0) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No promo codes left');
    }
    for (const code of codes) {
      code.increment('HandOuts');
      await code.save(null, { useMasterKey: true });
      if (code.get('HandOuts') === 1) {
        return code;
      }
    }
  }
});

// FetchSpinItEligibility({installationId}): true when that installation has not played the
// wheel today, false when it has. SpinnerFragment.recordPlay saves SpinItLastPlayedDate on the
// app's _Installation; "today" is the calendar day in the installation's timeZone (the server's
// own zone when it has none). An installation the server does not know yet has never played.
Parse.Cloud.define('FetchSpinItEligibility', async (request) => {
  const installationId = request.params.installationId;
  if (!installationId) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'installationId is required');
  }
  const installation = await new Parse.Query(Parse.Installation)
    .equalTo('installationId', installationId)
    .first({ useMasterKey: true });
  const lastPlayed = installation && installation.get('SpinItLastPlayedDate');
  if (!lastPlayed) {
    return true;
  }
  const day = (date) => date.toLocaleDateString('en-US', { timeZone: installation.get('timeZone') });
  return day(lastPlayed) !== day(new Date());
});
