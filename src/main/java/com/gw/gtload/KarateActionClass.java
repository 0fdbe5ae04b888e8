package com.gw.gtload;

import com.gw.karate.Runner;
import com.intuit.karate.PerfHook;

import io.gatling.core.session.Session;

import java.util.HashMap;

import scala.collection.immutable.Map;

/**
 * This is the default class that can execute a karate file.
 */
public class KarateActionClass implements ITestAction {

    String featureFile;
    /**
     * Stays null until initialize is called; execute relies on that having happened first.
     */
    Map<String, String> args;

    public KarateActionClass(String featureFile) {
        this.featureFile = featureFile;
    }

    /**
     * initializes the action - do any needed initialization work here
     *
     * @param scenarioArgs args passed to the action as defined on the GT-Load .yaml file
     */
    @Override
    public void initialize(Map<String, String> scenarioArgs) {
        this.args = scenarioArgs;
    }

    @Override
    public void execute(Session session, PerfHook perfHook){
        java.util.Map<String, Object> karateMap = new HashMap<>();
        // Scenario args are copied first so that session attributes of the same name overwrite
        // them.
        args.foreach(arg -> {
            karateMap.put(arg._1(), arg._2());
            return null;
        }) ;
        // The whole Gatling session, including its internal attributes, is passed to the feature
        // as variables.
        session.attributes().foreach( arg -> {
            karateMap.put(arg._1(), arg._2());
            return null;
        });

        Runner.executeFeature(featureFile, karateMap, perfHook);
    }
}
