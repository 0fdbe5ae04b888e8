Feature: accounts example

  Scenario: open an account and read it back
    * def util = new (Java.type('gw.gtapi.util.KarateJavaUtil'))(karate)
    * def verify = new (Java.type('gw.gtapi.util.verify.KarateVerifier'))(karate)
    * def account = { name: '#(accountName)', userName: '#(util.randomUserName())', opened: '#(util.today().toString())' }
    Given url baseUrl
    And path 'accounts'
    And request account
    When method post
    Then status 201
    Given path 'accounts', response.id
    When method get
    Then status 200
    * verify.match(response, { id: '#string', name: account.name, userName: account.userName, opened: account.opened })
    * print 'example read back:', response
