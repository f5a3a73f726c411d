package de.obvara.security.smartcard.card;

/**
 * A transmitter over a card connection that lets subclasses encode each command and decode
 * each response (for example secure messaging).
 */
public class CommonCardTransmitter implements ICardTransmitter {

	private final ICardConnection cardConnection;

	public CommonCardTransmitter(ICardConnection cardConnection) {
		super();
		this.cardConnection = cardConnection;
	}

	protected ResponseAPDU decodeResponse(ResponseAPDU response) throws CardException {
		return response;
	}

	protected RequestAPDU encodeRequest(RequestAPDU request) throws CardException {
		return request;
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		ResponseAPDU response = decodeResponse(getCardConnection().transmit(encodeRequest(request)));
		// a command sent in parts goes on with its next part as long as the card accepts them
		if (request.getNextRequest() != null && response.isOk()) {
			return transmit(request.getNextRequest());
		}
		return response;
	}

}
