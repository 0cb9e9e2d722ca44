/*
 * Names the flows startFlow can run; casting is the only one.
 */
package tv.belsario.homeos.flows;

public enum HomeFlowType {
    CAST
}
