Feature: wait for the server, then dump the variables

  @serverUp
  Scenario: the server is up
    * def StandInIsUp = Java.type('gw.gtapi.util.EnsureServerIsUpTest$StandInIsUp')
    * def serverIsUp = new StandInIsUp()
    * serverIsUp.ensureServerIsUp(karate, baseUrl)
    * serverIsUp.ensureServerIsUp(karate, baseUrl)

  @breakpoint
  Scenario: breakpoint
    * def util = 'a built-in name'
    * def name = 'Ann'
    * def fixture = { account: { id: '7' }, verify: 'a built-in name' }
    * Java.type('gw.gtapi.util.KarateDebugUtil').breakpoint(karate)
