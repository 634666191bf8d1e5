/*
 * Turns the byte stream from a Bluetooth scale into readings. LectureData appends each read to the
 * reponse buffer and calls Analyse, which decodes every complete 8-byte frame into the public
 * fields, moves a partial frame to the front and returns the status of the last weight frame seen.
 * Init must run before each new connection so that bytes and values left from an earlier one are
 * cleared. With debug on, traffic in both directions goes to a log file through AjouteLigneDebug.
 */
package com.minotro;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

class BalanceBluetooth
{
	public  double	Weight ;
	public  double	UnstableWeight ;
	public  double	Fat ;
	public  double	Water ;
	public  double	Muscle ;
	public  double	Bone ;
	public  int	Calorie;

	/**
	 * Status codes from LectureData: INCONNU when no weight frame was decoded, ECHEC on end of
	 * stream or a read error, INSTABLE for a weight still settling, FIXE for a final one.
	 */
	static int		INCONNU = 1 ;
	static int		ECHEC = 2 ;
	static int		INSTABLE = 3 ;
	static int		FIXE = 4 ;

	/**
	 * One byte beyond TAILLE_BUFFER, so AjouteLigneDebug can write its 0 at reponse[fin] even when
	 * fin is 1000.
	 */
	byte[]			reponse = new byte[1001] ;
	/**
	 * Count of bytes held in reponse, from 0 to TAILLE_BUFFER.
	 */
	int				nbdejalu ;
	private	static	final int	TAILLE_BUFFER = 1000 ;

	Activity		Activite ;
	boolean			debug ;
	BalanceBluetooth(Activity act)
	{
		Activite = act ;
		Init() ;
	}

	void  Init()
	{
		debug = true ;

		Weight = 0 ;
		UnstableWeight = 0 ;
		Fat = 0 ;
		Water = 0 ;
		Muscle = 0 ;
		Bone = 0 ;
		Calorie = 0 ;
		nbdejalu = 0 ;
	}

	int  LectureData(InputStream instream)
	{
		int		res = INCONNU ;
		int     nblu= 0 ;

		if (instream != null)
		{
			try {
				// Reads only into the free space after the bytes kept from earlier reads.
				nblu = instream.read(reponse, nbdejalu, TAILLE_BUFFER-nbdejalu) ;
				if (nblu < 0)
					return ECHEC ;
				if (debug)
					AjouteLigneDebug (reponse, nbdejalu, nbdejalu+nblu, false) ;
			} catch (IOException e) {
				return ECHEC ;
			}
		}

		// A read of 0 leaves the buffer as it is and returns INCONNU; the end of the stream (-1)
		// is an ECHEC, like a failed read.
		if (nblu > 0)
		{
			nbdejalu += nblu ;
			res = Analyse() ;
			// A buffer still full after parsing is dropped, since the next read would otherwise
			// ask for 0 bytes and never progress.
			if (nbdejalu == TAILLE_BUFFER)
				nbdejalu = 0 ;
		}
		return res ;
	}

	private int  Analyse()
	{
		int  		i=0, j ;
		int			lastsequenceok=-1 ;

		int DataType ;
		int Data1H ;
		int Data1L ;
		int Data2H ;
		int Data2L ;
		int DataFlag ;
		int RealTimeDataType ;

		// Only weight frames set res, so the last one in the buffer decides; fat, water, muscle,
		// bone and calorie frames leave it as it was.
		int			res=INCONNU ;
		
		while (i < nbdejalu)
		{
			// each frame is 8 bytes starting with 0xFF
			if ((reponse[i]&0xFF) != 255)

			{
				i++ ;
				continue ;
			}

			// A frame start without 7 more bytes is kept, with what follows it, for the next read.
			if ((i+7) >= nbdejalu) 
			{
				lastsequenceok = i ;
				break ;
			}

			DataType = reponse[i+1] & 0xFF;
			Data1H = reponse[i+2] & 0xFF ;
			Data1L = reponse[i+3] & 0xFF ;
			Data2H = reponse[i+4] & 0xFF ;
			Data2L = reponse[i+5] & 0xFF ;
			DataFlag = reponse[i+6] & 0xFF ;
			RealTimeDataType = reponse[i+7] & 0xFF ;
			
			if (DataType == 0xAA)
			{
				if (DataFlag != 0xaa && DataFlag != 0xb0 && DataFlag != 0xc0 && DataFlag != 0xd0) {
					// Values are big-endian tenths: Data1H 0x02 and Data1L 0x9E give
					// (2*256+158)/10 = 67.0.
					UnstableWeight = (Data1H * 256 + Data1L) / 10.0 ;
					res = INSTABLE ;
				}
				else if (DataFlag == 0xaa) {
					Weight = (Data1H * 256 + Data1L) / 10.0 ;
					res = FIXE ;
				}
				else if (DataFlag == 0xb0) {
					Fat = (Data1H * 256 + Data1L) / 10.0 ;
					Water = (Data2H * 256 + Data2L) / 10.0 ;
				}
				else if (DataFlag == 0xc0) {
					Muscle = (Data1H * 256 + Data1L) / 10.0 ;
					Bone = (Data2H * 256 + Data2L) / 10.0 ;
				}
				else if (DataFlag == 0xd0) { 
					// Calories are kept as a whole number, not tenths.
					Calorie = (Data1H * 256) + Data1L ;
				}
			}

			i += 8 ;
			// Bytes are kept from here on; bytes that are not a frame and follow the last full
			// frame stay and are skipped again on the next pass.
			lastsequenceok = i ;
		}

		// keep the unprocessed tail at the start of the buffer
		if (lastsequenceok != -1)
		{
			j = 0 ;
			for (i=lastsequenceok; i<nbdejalu; ++i)
				reponse[j++] = reponse[i] ;
			// If no 0xFF was found at all, lastsequenceok stays -1 and the whole buffer is dropped
			// instead.
			nbdejalu = j ;
		}
		else
			nbdejalu = 0 ;

		return res ;
	}

	boolean	EnvoyerCommande(OutputStream outstream, byte[] commande)
	{
		boolean		ok = true ;
		if (outstream != null)
		{
			try {
				outstream.write(commande) ;
				if (debug)
					AjouteLigneDebug (Arrays.copyOf(commande, commande.length+1), 0, commande.length, true) ;
			} catch (IOException e) {
				ok = false ;
			}
		}
		else
			ok = false ;

		return ok ;
	}

	/**
	 * Appends to weightlog.txt under /sdcard/Obmeza, sent data as text and received data
	 * as hex. It sets data[fin] to 0, and I/O errors are ignored.
	 */
	void  AjouteLigneDebug(byte[] data, int deb, int fin, boolean emis)
	{
		String		res ;
		String		Drive="/sdcard" ;
		String		Rep="Obmeza" ;
		String      Racine =  Drive+"/"+Rep ;

		try {
			String nom = "weightlog";
			File file = new File(Racine, nom+".txt");
			FileWriter writer = new FileWriter(file,true);
			BufferedWriter out = new BufferedWriter(writer);
			data[fin] = 0 ;
			res = new String(data) ;
			res = res.substring(deb, fin) ;
			if (emis)
				res = "\r\n\r\n>>>" + res ;
			else
			{
				// Received bytes are written as a count followed by each byte in hex with a slash
				// after it, without zero padding, so 0x05 prints as 5.
				res = String.format(Locale.US, "\r\n<<<(%1$d) : ", fin-deb) ;
				for (int i=deb ; i<fin ; i++)
				{
					res += String.format(Locale.US, "%1$X", data[i]) + "/" ;
				}
			}

			out.write (res) ;
			Log.d("Seb", res) ;
			out.close();
			writer.close() ;
		} catch (IOException e) {
			;
		}
	}
}
