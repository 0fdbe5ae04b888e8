package com.gw.gtload;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import scala.collection.immutable.Map;

/**
 * implement this interface to add arbitrary feeds to a GT-Load performance test
 */
public interface ITestFeed extends Iterator<Map<String, String>> {

    /**
     * if the feed requires any additional arguments then validate that they are present and that they have proper values.
     *
     */
    default List<String> validate(Map<String, String> feedArgs) { return Collections.emptyList(); };

    /**
     * initializes the feed - do any needed initialization work here
     *
     * @param feedArgs args passed to the feed as defined on the GT-Load .yaml file
     *
     * @apiNote In debug mode it might be advantageous to directly print stuff using System.out.println or any other mechanism, rather than relying
     * on the configured logback.xml as it will be more predictable
     */
    default void initialize(Map<String, String> feedArgs) {
    }
}
