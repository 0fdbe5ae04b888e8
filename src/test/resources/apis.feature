Feature: apis

  Scenario: the stand-in answers
    Given url baseUrl
    And path 'apis'
    When method get
    Then status 200
