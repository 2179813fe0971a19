package pl.renlabex.api.core;

/**
 * Ujednolica obsługę zwracanego formatu
 * 
 */
public interface IResponseWrapper {
	/**
	 * Zwraca wartość do zwrócenia funkcji request RenlabexClient
	 * 
	 * @param response
	 *            Odpowiedź po wykonaniu zapytania do api
	 * @return Przygotowana odpowiedź do przesłania do aplikacji
	 */
	public String wrap(String response) throws RenlabexClientException;
	
	/**
	 * Określa typ formatu.
	 * 
	 * @return Nazwa formatu
	 */
	public String toString();

}
