Feature: greet

  Scenario: greet
    * def response = { greeting: '#(greeting)', target: '#(target)', caller: '#(caller)' }
