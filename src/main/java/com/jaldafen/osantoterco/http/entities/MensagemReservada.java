/*
 * Holds one message tied to a user and a sender, together with the sender's display fields, an
 * optional public message id and text, and an exibida flag that starts false. It is serializable
 * and sorts by msgrvId from highest to lowest. Equality and hashing cover all twelve fields, so
 * instances compare and hash by value.
 */
package com.jaldafen.osantoterco.http.entities;

import java.io.Serializable;

public class MensagemReservada implements Serializable, Comparable<MensagemReservada> {

    private int msgrvId;

    private int tblUsuarioUsuId;

    private int msgrvSenderId;

    private int tblMsgPublicaMsgpbId;

    /**
     * Starts false and takes part in equals and hashCode, so flipping it makes the object unequal
     * to a copy taken before the change.
     */
    private boolean exibida = false;
    private String msgrvData;
    private String msgrvMsg;
    private String nome;
    private String cidade;
    private String estado;
    private String devotoDe;

    private String msgpbMsg;

    /**
     * tblMsgPublicaMsgpbId, msgpbMsg and exibida are not set here; they stay 0, null and false
     * until their setters run.
     */
    public MensagemReservada(int msgrvId, String msgrvData, String msgrvMsg,
                             int tblUsuarioUsuId, int msgrvSenderId, String nome,
                             String cidade, String estado, String devotoDe) {
        this.msgrvId = msgrvId;
        this.tblUsuarioUsuId = tblUsuarioUsuId;
        this.msgrvSenderId = msgrvSenderId;
        this.msgrvData = msgrvData;
        this.msgrvMsg = msgrvMsg;
        this.nome = nome;
        this.cidade = cidade;
        this.estado = estado;
        this.devotoDe = devotoDe;
    }

    /**
     * Builds a message that has no id yet: msgrvId stays 0, and every string except the text stays
     * null.
     */
    public MensagemReservada(String msg, int tblUsuarioId, int idSender) {
        this.msgrvMsg = msg;
        this.msgrvSenderId = idSender;
        this.tblUsuarioUsuId = tblUsuarioId;
    }

    public int getMsgrvId() {
        return msgrvId;
    }

    public void setMsgrvId(int msgrvId) {
        this.msgrvId = msgrvId;
    }

    public int getTblUsuarioUsuId() {
        return tblUsuarioUsuId;
    }

    public void setTblUsuarioUsuId(int tblUsuarioUsuId) {
        this.tblUsuarioUsuId = tblUsuarioUsuId;
    }

    public int getMsgrvSenderId() {
        return msgrvSenderId;
    }

    public void setMsgrvSenderId(int msgrvSenderId) {
        this.msgrvSenderId = msgrvSenderId;
    }

    public String getMsgrvData() {
        return msgrvData;
    }

    public void setMsgrvData(String msgrvData) {
        this.msgrvData = msgrvData;
    }

    public String getMsgrvMsg() {
        return msgrvMsg;
    }

    public void setMsgrvMsg(String msgrvMsg) {
        this.msgrvMsg = msgrvMsg;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDevotoDe() {
        return devotoDe;
    }

    public void setDevotoDe(String devotoDe) {
        this.devotoDe = devotoDe;
    }

    public int getTblMsgPublicaMsgpbId() {
        return tblMsgPublicaMsgpbId;
    }

    public void setTblMsgPublicaMsgpbId(int tblMsgPublicaMsgpbId) {
        this.tblMsgPublicaMsgpbId = tblMsgPublicaMsgpbId;
    }

    public boolean isExibida() {
        return exibida;
    }

    public void setExibida(boolean exibida) {
        this.exibida = exibida;
    }

    public String getMsgpbMsg() {
        return msgpbMsg;
    }

    public void setMsgpbMsg(String msgpbMsg) {
        this.msgpbMsg = msgpbMsg;
    }

    /**
     * A higher msgrvId sorts first: comparing id 4 with id 10 returns 1, so 10 comes before 4.
     * Messages sharing an id compare as 0 even when equals says they differ, so a TreeSet or
     * TreeMap keeps only one of them.
     */
    @Override
    public int compareTo(MensagemReservada another) {

        if (this.msgrvId > another.getMsgrvId()) {
            return -1;
        } else if (this.msgrvId < another.getMsgrvId()) {
            return 1;
        }
        return 0;
    }

    /**
     * Using getClass rather than instanceof means an instance of a subclass never equals a
     * MensagemReservada. The string fields follow a null-aware pattern: two nulls match, and a
     * null never equals a non-null value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MensagemReservada that = (MensagemReservada) o;

        if (getMsgrvId() != that.getMsgrvId()) return false;
        if (getTblUsuarioUsuId() != that.getTblUsuarioUsuId()) return false;
        if (getMsgrvSenderId() != that.getMsgrvSenderId()) return false;
        if (getTblMsgPublicaMsgpbId() != that.getTblMsgPublicaMsgpbId()) return false;
        if (isExibida() != that.isExibida()) return false;
        if (getMsgrvData() != null ? !getMsgrvData().equals(that.getMsgrvData()) : that.getMsgrvData() != null) return false;
        if (getMsgrvMsg() != null ? !getMsgrvMsg().equals(that.getMsgrvMsg()) : that.getMsgrvMsg() != null) return false;
        if (getNome() != null ? !getNome().equals(that.getNome()) : that.getNome() != null) return false;
        if (getCidade() != null ? !getCidade().equals(that.getCidade()) : that.getCidade() != null) return false;
        if (getEstado() != null ? !getEstado().equals(that.getEstado()) : that.getEstado() != null) return false;
        if (getDevotoDe() != null ? !getDevotoDe().equals(that.getDevotoDe()) : that.getDevotoDe() != null) return false;
        return getMsgpbMsg() != null ? getMsgpbMsg().equals(that.getMsgpbMsg()) : that.getMsgpbMsg() == null;

    }

    /**
     * Folds the same twelve fields as equals with the usual multiply-by-31 step, using 0 for a
     * null string and 1 or 0 for exibida; int overflow simply wraps. Because every field has a
     * setter, an instance changed while held in a HashSet, or used as a HashMap key, can no longer
     * be found there.
     */
    @Override
    public int hashCode() {
        int result = getMsgrvId();
        result = 31 * result + getTblUsuarioUsuId();
        result = 31 * result + getMsgrvSenderId();
        result = 31 * result + getTblMsgPublicaMsgpbId();
        result = 31 * result + (getMsgrvData() != null ? getMsgrvData().hashCode() : 0);
        result = 31 * result + (getMsgrvMsg() != null ? getMsgrvMsg().hashCode() : 0);
        result = 31 * result + (getNome() != null ? getNome().hashCode() : 0);
        result = 31 * result + (getCidade() != null ? getCidade().hashCode() : 0);
        result = 31 * result + (getEstado() != null ? getEstado().hashCode() : 0);
        result = 31 * result + (getDevotoDe() != null ? getDevotoDe().hashCode() : 0);
        result = 31 * result + (getMsgpbMsg() != null ? getMsgpbMsg().hashCode() : 0);
        result = 31 * result + (isExibida() ? 1 : 0);
        return result;
    }


}
