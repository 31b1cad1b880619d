/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package ads.listeners;

public interface BaseAdListener {
}
