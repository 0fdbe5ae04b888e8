Feature: load-test action

  Scenario: keep what the action was given
    * def actionVariables = { name: '#(name)', origin: '#(origin)' }
    * Java.type('com.gw.execution.KarateExecutionGlobalDataCache').get().setValue('actionVariables', actionVariables)
