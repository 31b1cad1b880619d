package promo;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;

/**
 * Traite une campagne de promotion reçue du serveur de gestion.
 */
public interface CampaignHandler {
    void handleCampaign(Campagne campagne);
}
