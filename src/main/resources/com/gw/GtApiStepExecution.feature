Feature: GtApiStepExecution

  @id=ExecuteGtApiStep
  Scenario: Execute a GT API step
    # featureAndScenarioId ("accounts.create") and parameters come from GtApiStep.execute()
    * def execution = Java.type('com.gw.execution.KarateExecution').get()
    * def callString = execution.findExecutionScenario(featureAndScenarioId).getCallString()
    * execution.setFirstOrderScenario(featureAndScenarioId)
    * execution.setCurrentStep(featureAndScenarioId, parameters, 'GtApiStepExecution', karate.tags, karate.scenario.name)
    * def stepResult = call read(callString) parameters
    * execution.setStepResponse(featureAndScenarioId, stepResult.response)
    * karate.log(execution.getFirstOrderScenarioLog())
