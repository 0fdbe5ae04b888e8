Feature: KarateJavaUtil from a feature

  Scenario: helpers
    * def util = new (Java.type('gw.gtapi.util.KarateJavaUtil'))(karate)
    * def failure = function(f){ try { f(); return null } catch (e) { return '' + e.message } }
    * def wordPair = util.randomWordPair()
    * def userNames = karate.repeat(20, function(i){ return util.randomUserName(16) })
    * def shortNameFailure = failure(function(){ util.randomUserName(15) })
    * def today = util.today().toString()
    * def now = util.now().toString()
    * def midnight = util.todayMidnight().toString()
    * def parsed = util.parseDateTime('2024-03-01T10:15:30+02:00').toString()
    * def merged = util.applyJsonDelta({ a: 1, b: { c: 2, d: 3 }, ids: [1, 2] }, { b: { c: 5, d: null }, e: 6, ids: [3] })
    * def account = util.readWithArgs('classpath:gw/gtapi/util/account-template.json', { name: 'Ann', status: 'open' })
    * def missingArgFailure = failure(function(){ util.readWithArgs('classpath:gw/gtapi/util/account-template.json', { name: 'Ann' }) })
    * def unprefixedFailure = failure(function(){ util.readWithArgs('classpath:gw/gtapi/util/unprefixed-template.json', {}) })
    * def rows = [{ a: 2, b: 1 }, { a: 1, b: 1 }, { a: 2, b: 3 }]
    * def byA = util.sortExampleHelper(rows[0], rows[1], 'a,-b')
    * def byBDescending = util.sortExampleHelper(rows[0], rows[2], 'a,-b')
    * def same = util.sortExampleHelper(rows[0], rows[0], 'a,-b')
