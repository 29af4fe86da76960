// Replaces the ChemAxon class chemaxon.sss.search.SearchException: a checked exception of the search.
package chemaxon.sss.search;

public class SearchException extends Exception {
    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
