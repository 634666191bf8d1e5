/*
 * Stands in for the two web servers the application calls, which can't be had: the registration
 * server www.inscription.example (Profil.EnregistrementUtilisateur) and the community server
 * www.app-server.example (Communaute). One port answers the pages of both; the default preferences
 * "ServeurInscription" and "ServeurCommunaute" point the application at it (e.g. http://127.0.0.1:8080).
 *
 * GET /data/enregistrement.php?Nom=&Prenom=&Email=&Datenaissance=AAAAMMJJ&Sexe=&Taille=&Unite=
 *     keeps the member's registration (member = Nom + Email) and answers "OK".
 * GET /data/enregistrement_data.php?Nom=&Email=&Lat=&Lon=&Date=AAAAMMJJ&Step=&Cal=&Dist=
 *     keeps the member's activity of that day with his position and answers "OK".
 * GET /data/lister_data.php?Nom=&Email=&Lat=&Lon=&Prox=
 *     answers, for each member whose newest published day lies within Prox km of Lat/Lon, the record
 *     "name;day AAAAMMJJ;lat;lon;steps;kcal;metres"; records are joined by "<br>", sent in UTF-8
 *     without a charset (the application reads ISO-8859-1 and mends the name).
 * Other pages: 404. Everything is kept in memory.
 *
 * Alone: java -cp target/classes com.minotro.serveur.Serveur [port]   (port 8080 when not given)
 */
package com.minotro.serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Serveur {

	/** Registrations by member "Nom;Email": the parameters of his newest registration. */
	public final Map<String, Map<String, String>> inscrits = new ConcurrentHashMap<String, Map<String, String>>();
	/** Activity by member "Nom;Email", then by day AAAAMMJJ: the parameters sent for that day. */
	private final Map<String, TreeMap<String, Map<String, String>>> activites = new ConcurrentHashMap<String, TreeMap<String, Map<String, String>>>();
	private final HttpServer http;

	public Serveur(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/data/", this::Repondre);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void arreter() {
		http.stop(0);
	}

	private void Repondre(HttpExchange echange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String requete = echange.getRequestURI().getRawQuery();
		for (String couple : requete == null ? new String[0] : requete.split("&")) {
			int egal = couple.indexOf('=');
			if (egal > 0)
				p.put(couple.substring(0, egal), URLDecoder.decode(couple.substring(egal + 1), StandardCharsets.UTF_8));
		}
		String membre = p.get("Nom") + ";" + p.get("Email");
		String page = echange.getRequestURI().getPath();
		String reponse = "OK";
		int code = 200;
		if (page.equals("/data/enregistrement.php"))
			inscrits.put(membre, p);
		else if (page.equals("/data/enregistrement_data.php"))
			activites.computeIfAbsent(membre, m -> new TreeMap<String, Map<String, String>>()).put(p.get("Date"), p);
		else if (page.equals("/data/lister_data.php"))
			reponse = Lister(Double.parseDouble(p.get("Lat")), Double.parseDouble(p.get("Lon")), Double.parseDouble(p.get("Prox")));
		else {
			code = 404;
			reponse = "";
		}
		byte[] corps = reponse.getBytes(StandardCharsets.UTF_8);
		echange.getResponseHeaders().set("Content-Type", "text/html");
		echange.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
		echange.getResponseBody().write(corps);
		echange.close();
	}

	private String Lister(double lat, double lon, double prox) {
		StringBuilder liste = new StringBuilder();
		for (TreeMap<String, Map<String, String>> jours : activites.values()) {
			Map<String, String> d = jours.lastEntry().getValue();
			double lat2 = Double.parseDouble(d.get("Lat")), lon2 = Double.parseDouble(d.get("Lon"));
			// great-circle distance in km
			double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
			if (2 * 6371 * Math.asin(Math.sqrt(a)) > prox)
				continue;
			if (liste.length() > 0)
				liste.append("<br>");
			liste.append(String.join(";", d.get("Nom"), d.get("Date"), d.get("Lat"), d.get("Lon"), d.get("Step"), d.get("Cal"), d.get("Dist")));
		}
		return liste.toString();
	}

	public static void main(String[] args) throws IOException {
		Serveur serveur = new Serveur(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + serveur.port() + "/data/ (Ctrl-C stops)");
	}
}
