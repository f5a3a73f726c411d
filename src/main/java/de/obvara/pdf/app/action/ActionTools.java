package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Fires the document triggers of the catalog's additional actions (/AA: WS will save, DS did
 * save, WC will close, WP will print, DP did print). The registered actions are reported to the
 * trigger handlers; this library runs no document JavaScript itself.
 */
public class ActionTools {

	static public final COSName DK_AA = COSName.constant("AA");

	static public final COSName CN_Trigger_WC = COSName.constant("WC");

	static public final COSName CN_Trigger_WS = COSName.constant("WS");

	static public final COSName CN_Trigger_DS = COSName.constant("DS");

	static public final COSName CN_Trigger_WP = COSName.constant("WP");

	static public final COSName CN_Trigger_DP = COSName.constant("DP");

	static private final List<Consumer<TriggerEvent>> HANDLERS = new CopyOnWriteArrayList<>();

	/**
	 * Register handler to be told of every trigger fired.
	 */
	static public void addTriggerHandler(Consumer<TriggerEvent> handler) {
		HANDLERS.add(handler);
	}

	static public TriggerEvent documentTrigger(PDDocument doc, COSName trigger) {
		PDAction action = null;
		COSDictionary aa = doc.getCatalog().cosGetField(DK_AA).asDictionary();
		if (aa != null) {
			action = PDAction.createFromCos(aa.get(trigger));
		}
		TriggerEvent event = new TriggerEvent(doc, trigger, action);
		for (Consumer<TriggerEvent> handler : HANDLERS) {
			handler.accept(event);
		}
		return event;
	}

	static public TriggerEvent documentTriggerDidSave(PDDocument doc) {
		return documentTrigger(doc, CN_Trigger_DS);
	}

	static public TriggerEvent documentTriggerWillClose(PDDocument doc) {
		return documentTrigger(doc, CN_Trigger_WC);
	}

	static public TriggerEvent documentTriggerWillSave(PDDocument doc) {
		return documentTrigger(doc, CN_Trigger_WS);
	}

	static public void removeTriggerHandler(Consumer<TriggerEvent> handler) {
		HANDLERS.remove(handler);
	}

	private ActionTools() {
	}
}
