package com.minotro;

import java.util.LinkedList;

/**
 * Runs the Sony NFC connections one at a time: closePort pushes a connection, which runs when the
 * previous one has reported its completion.
 */
public class SonyConnectionManager {

	private static SonyConnectionManager instance = null;

	private final LinkedList<SonyNfcConnection> file = new LinkedList<SonyNfcConnection>();
	private SonyNfcConnection enCours = null;

	public static synchronized SonyConnectionManager getInstance() {
		if (instance == null) {
			instance = new SonyConnectionManager();
		}
		return instance;
	}

	public synchronized void push(SonyNfcConnection connexion) {
		file.add(connexion);
		Suivant();
	}

	public synchronized void didComplete(SonyNfcConnection connexion) {
		if (enCours == connexion) {
			enCours = null;
		}
		Suivant();
	}

	private void Suivant() {
		if (enCours == null && !file.isEmpty()) {
			enCours = file.poll();
			new Thread(enCours).start();
		}
	}
}
