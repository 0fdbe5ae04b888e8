Feature: runner

  @rows
  Scenario Outline: row <n>
    * def row = 'row ' + n

    Examples:
      | n |
      | 1 |
      | 2 |

  @first
  Scenario: first
    * def first = 'one'

  @second
  Scenario: second
    * def second = { value: 'two', list: [1, 2] }

  @http
  Scenario: create an account on the stand-in
    Given url baseUrl
    And path 'accounts'
    And request { name: 'Ann' }
    When method post
    Then status 201
    Given path 'accounts', response.id
    When method get
    Then status 200
    * def account = response
