package pl.renlabex.api.service;

import pl.renlabex.api.core.RenlabexClient;
import pl.renlabex.api.core.RenlabexClientException;

public class Albums {
	/**
	 * Pobiera listę zdjęć z albumu
	 * 
	 * @param ownerId
	 *            ID użytkownika do którego należy album
	 * @param albumNr
	 *            numer albumu
	 * @param ownerType
	 *            typ właściciela
	 * @return
	 * @throws RenlabexClientException
	 */
	public static final String photosGet(String ownerId, int albumNr,
			int ownerType) throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("owner_id", ownerId);
		api.addParam("album_nr", albumNr);
		api.addParam("owner_type", ownerType);

		return api.request("albums", "photos_get");
	}

	/**
	 * Pobiera listę albumów
	 * 
	 * @param userId
	 *            ID użytkownika do którego należą albumy
	 * @param ownerType
	 *            typ właściciela
	 * @return string
	 * @throws RenlabexClientException
	 */
	public static final String get(int userId, int ownerType)
			throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("owner_id", userId);
		api.addParam("owner_type", ownerType);

		return api.request("albums", "get");
	}

	/**
	 * Dodaje nowy album
	 * 
	 * @param name
	 *            nazwa albumu
	 * @param ownerId
	 *            ID właściciela
	 * @param ownerType
	 *            Typ właściciela
	 * @param type
	 *            dostępność albumu
	 * @return
	 * @throws RenlabexClientException
	 */
	public static String add(String name, int ownerId, int ownerType,
			String type) throws RenlabexClientException {

		RenlabexClient api = new RenlabexClient();

		api.addParam("owner_id", ownerId);
		api.addParam("owner_type", ownerType);
		api.addParam("nazwa", name);
		api.addParam("typ", type);

		return api.request("albums", "add");
	}

}
