Feature: accounts

  @id=create
  Scenario: Create an account; Open an account
    * def required = ['name']
    Given url baseUrl
    And path 'accounts'
    And request { name: '#(name)' }
    When method post
    Then status 201
    * Java.type('com.gw.execution.KarateExecution').get().setStepVariable({ accountId: response.id })

  @id=update
  Scenario: Update an account
    * def parameters = ['id', 'name', 'status']
    * def response = { id: '#(id)', name: '#(name)', status: '#(status)', note: '#(karate.get("note", "none"))' }

  @valid @id=describe
  Scenario: Describe the accounts api; Describe (accounts)
    * def description = { resource: 'accounts', operations: ['create', 'update'] }
