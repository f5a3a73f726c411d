/*
 * Passes APDUs straight to the card, without the platform's rejection of MANAGE CHANNEL commands.
 */
package stubs.smartcard;

import java.nio.ByteBuffer;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for the basic channel to a card (<code>javax.smartcardio.CardChannel</code>): each
 * command goes to the {@link StandInSmartcard}.
 */
public class StandInCardChannel extends CardChannel {

	private final StandInCard card;

	StandInCardChannel(StandInCard card) {
		super();
		this.card = card;
	}

	@Override
	public void close() {
		throw new IllegalStateException("the basic channel cannot be closed");
	}

	@Override
	public Card getCard() {
		return card;
	}

	@Override
	public int getChannelNumber() {
		return 0;
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) {
		card.check();
		return new ResponseAPDU(card.getSmartcard().process(command.getBytes()));
	}

	@Override
	public int transmit(ByteBuffer command, ByteBuffer response) {
		byte[] bytes = new byte[command.remaining()];
		command.get(bytes);
		card.check();
		byte[] answer = card.getSmartcard().process(bytes);
		response.put(answer);
		return answer.length;
	}

}
