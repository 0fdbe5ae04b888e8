# Stand-in for the API server that the features test (the real server is outside this project).
# A Karate mock, served by karate-core's MockServer: in-process from the tests, or on its own with
# mvn -B -q exec:java -Dexec.mainClass=com.intuit.karate.Main -Dexec.args="-m stubs/api-server.feature -p 8080"
Feature: API server stand-in

  Background:
    * def accounts = {}
    * def nextId = 1

  Scenario: pathMatches('/apis') && methodIs('get')
    * def response = { apis: ['accounts', 'documents'] }

  Scenario: pathMatches('/accounts') && methodIs('post')
    * def account = request
    * account.id = '' + nextId
    * def nextId = nextId + 1
    * accounts[account.id] = account
    * def responseStatus = 201
    * def response = account

  Scenario: pathMatches('/accounts') && methodIs('get')
    * def name = paramValue('name')
    * def matching = karate.filter(karate.valuesOf(accounts), function(account){ return account.name == name })
    * def response = { accounts: '#(matching)' }

  Scenario: pathMatches('/accounts/{id}') && methodIs('get')
    * def account = accounts[pathParams.id]
    * def responseStatus = account ? 200 : 404
    * def response = account ? account : { error: 'no account with id ' + pathParams.id }

  Scenario: pathMatches('/documents') && methodIs('post')
    * def content = requestParts.content[0]
    * def responseStatus = 201
    * def response = { metadata: '#(JSON.parse(paramValue("metadata")))', fileName: '#(content.filename)', contentType: '#(content.contentType)', content: '#(new java.lang.String(content.value, "UTF-8"))' }
