// Stand-in for the API agent SDK "falconapi" (IxbeVan): the callback an agent call reports to.
// Called once per started call, on one of the agent's worker threads.
package falconapi;

public interface AsyncCallback {
    void callback(ApiResult result);
}
