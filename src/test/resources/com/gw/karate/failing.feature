Feature: failing

  Scenario: a step fails
    * match 1 == 2
