package com.obmeza;

/**@description Classe créée 
 * automatiquement.  
 * Définit une constante qui peut être utilisée pour savoir
 *  si l'application est en mode debug
  	ou bien en mode build (release).

 * */

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
