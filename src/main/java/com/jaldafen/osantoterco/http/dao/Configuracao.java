/*
 * Plain holder for the notification settings that ConfiguracaoDao maps to the CONFIG table.
 */
package com.jaldafen.osantoterco.http.dao;

public class Configuracao {
    /**
     * These defaults remain when CONFIG has no rows: notifications and message notifications on
     * (1), late-night notifications off (0).
     */
    private int notificacao = 1;
    private int notificacaoMsgs=1;
    private int notificacaoMadruga = 0; //0 false , 1 true
    /**
     * Not a CONFIG column, so ConfiguracaoDao neither reads nor stores it.
     */
    private boolean alarmeIniciado;


    public int getNotificacaoMsgs() {
        return notificacaoMsgs;
    }

    public void setNotificacaoMsgs(int notificacaoMsgs) {
        this.notificacaoMsgs = notificacaoMsgs;
    }

    public int getNotificacao() {
        return notificacao;
    }

    public void setNotificacao(int notificacao) {
        this.notificacao = notificacao;
    }

    public int getNotificacaoMadruga() {
        return notificacaoMadruga;
    }

    public void setNotificacaoMadruga(int notificacaoMadruga) {
        this.notificacaoMadruga = notificacaoMadruga;
    }

    public boolean isAlarmeIniciado() {
        return alarmeIniciado;
    }

    public void setAlarmeIniciado(boolean alarmeIniciado) {
        this.alarmeIniciado = alarmeIniciado;
    }
}
