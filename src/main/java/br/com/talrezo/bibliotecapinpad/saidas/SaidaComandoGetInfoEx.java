package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Esta classe é utilizada para encapsular a resposta de um comando 
 * {@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getInfoEx(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }.
 * 
 * Esta classe é instanciada e preenchida pela biblioteca e é passada para o usuário da biblioteca através de uma 
 * chamada de callback feita para a implementação dos métodos de {@link InterfaceRespostaComandoGetInfoEx}. O usuário
 * deve utilizar as informações disponibilizadas através desta classe para conduzir o seu fluxo corretamente.
 */
public class SaidaComandoGetInfoEx {
    
    /**
     * Holds the EMV table versions built by the outer constructor. The list is stored and returned
     * as is, without a copy.
     */
    public static class VersaoTabelasEMV {
        
        private List<String> versaoTabelasEMV;

        public VersaoTabelasEMV(List<String> versaoTabelasEMV) {
            this.versaoTabelasEMV = versaoTabelasEMV;
        }
        
        public List<String> obtemVersaoTabelasEMV() {
            return this.versaoTabelasEMV;
        }
    }
    
    /**
     * Status and KSN of one entry in a key map. After the no-argument constructor both fields are
     * null until the informa methods run.
     */
    public static class InformacaoChave {
        
        public enum StatusChave {
            CHAVE_AUSENTE, CHAVE_PRESENTE, POSICAO_NAO_SUPORTADA
        }
        
        private StatusChave statusChave;
        
        private byte[] KSN;
        
        public InformacaoChave() {
            
        }
        
        public StatusChave obtemStatusChave() {
            return this.statusChave;
        }
        
        /**
         * Returns the stored array itself, not a copy.
         */
        public byte[] obtemKSN() {
            return this.KSN;
        }
        
        public void informaStatusChave(StatusChave statusChave) {
            this.statusChave = statusChave;
        }
        
        public void informaKSN(byte[] ksn) {
            this.KSN = ksn;
        }
    }
    
    /**
     * Key entries in the order they were taken from the list given to the outer constructor.
     */
    public static class MapaDeChaves {
        
        private List<InformacaoChave> listaMapaChaves;
        
        public MapaDeChaves(List<InformacaoChave> listaMapaChaves) {
            this.listaMapaChaves = listaMapaChaves;
        }
        
        public List<InformacaoChave> obtemListaMapaChaves() {
            return this.listaMapaChaves;
        }
    }
    
    /**
     * The constructor always sets codigosRetorno and tipoInfo. The other payload fields are set
     * only when codigosRetorno is OK, and then only the one that matches tipoInfo.
     */
    private CodigosRetorno codigosRetorno;

    private EntradaComandoGetInfoEx.TipoInfo tipoInfo;
    
    private SaidaComandoGetInfo saidaComandoGetInfo;
    
    private VersaoTabelasEMV versaoTabelasEMV;
    
    private MapaDeChaves mapaDeChaves;
    
    /**
     * Runtime class of the filled payload, used by obtemInformacoes for its cast. Stays null when
     * the result was not OK.
     */
    private Class type;
    
    /**
     * Retorna o tipo de informação requisitado à biblioteca através do método
     * {@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getInfoEx(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao)}.
     *
     * @return o tipo de informação requisitado à biblioteca.
     */
    public EntradaComandoGetInfoEx.TipoInfo obtemTipoInformacao() {
    	return this.tipoInfo;
    }
    
    /**
     * Retorna o resultado da execução o comando 
     * {@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getInfoEx(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }.
     * 
     * Este resultado pode ser um dos valores definidos na enumeração {@link CodigosRetorno}.
     * 
     * @return o resultado da execução o comando 
     *         {@link br.com.talrezo.bibliotecapinpad.BibliotecaPinPad#getInfoEx(br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx, br.com.talrezo.bibliotecapinpad.timeout.TimeOutOperacao) }.
     */
    public CodigosRetorno obtemResultadoOperacao() {
    	return this.codigosRetorno;
    }

    /**
     * Retorna as informações requisitadas. Como este método é genérico, será necessário passar para a variável utilizada
     * para receber o resultado o tipo correspondente ao tipo de informação requisitado.
     * 
     * Por exemplo, para {@link EntradaComandoGetInfoEx.TipoInfo#INFO_GERAL}, o tipo esperado é {@link SaidaComandoGetInfo}.
     * Para {@link EntradaComandoGetInfoEx.TipoInfo#INFO_VERSAO_TABELAS_EMV}, o tipo esperado será {@link VersaoTabelasEMV}.
     * Para os valores de {@link EntradaComandoGetInfoEx.TipoInfo} iniciados com INFO_KEYMAP o tipo esperado será {@link MapaDeChaves}.
     * 
     * @param <T> Parâmetro genérico para o tipo de retorno esperado.
     * @param classe Classe esperada como tipo de retorno do método.
     * @return as informações requisitadas.
     */
    public <T> T obtemInformacoes(Class<T> classe) {

        // Precondition: call only when obtemResultadoOperacao() is OK. Otherwise type is null and
        // the casts below throw NullPointerException. A null tipoInfo fails the same way at the
        // switch.
        T obj = null;
        
        switch (tipoInfo) {

            case INFO_GERAL:
                // The (T) cast is unchecked. If T does not match the payload class, the
                // ClassCastException appears at the caller's assignment, not here.
                obj = (T) type.cast(saidaComandoGetInfo);
                break;

            case INFO_VERSAO_TABELAS_EMV:
                obj = (T) type.cast(versaoTabelasEMV);
                break;
                
            case INFO_KEYMAP_MKDES_PIN:
            case INFO_KEYMAP_MK3DES_PIN:
            case INFO_KEYMAP_MKDES_DATA:
            case INFO_KEYMAP_MK3DES_DATA:
            case INFO_KEYMAP_DUKPTDES_PIN:
            case INFO_KEYMAP_DUKPT3DES_PIN:
            case INFO_KEYMAP_DUKPT3DES_DATA:
                obj = (T) type.cast(mapaDeChaves);
                break;
                
            default:
                // Reached for any TipoInfo value not listed in the cases above.
                throw new IllegalStateException("Tipo de informaï¿½ï¿½o impossï¿½vel de ser requisitado");
        }
        
        return obj;
    }
    
    public SaidaComandoGetInfoEx(EntradaComandoGetInfoEx.TipoInfo tipoInfo, List<Object> listaInfo, CodigosRetorno codigosRetorno) {
        
        // Stored before the early return, so callers can read the request type and result even
        // when the command failed.
        this.tipoInfo = tipoInfo;
        
        this.codigosRetorno = codigosRetorno;
        
        // On any result other than OK, listaInfo is never read and may be null.
        if (codigosRetorno != CodigosRetorno.OK) {
            return;
        }
        
        switch (tipoInfo) {
            
            case INFO_GERAL:
                // Only the first element is used. An empty list throws IndexOutOfBoundsException,
                // and an element of another type throws ClassCastException.
                saidaComandoGetInfo = (SaidaComandoGetInfo) listaInfo.get(0);
                type = SaidaComandoGetInfo.class;
                break;
            
            case INFO_VERSAO_TABELAS_EMV:
                
                List<String> list = new ArrayList<>();
                
                // Moves rather than copies: each element is removed from listaInfo, so the
                // caller's list is empty afterwards. listaInfo must support Iterator.remove; an
                // unmodifiable or fixed-size list throws UnsupportedOperationException. An empty
                // list yields an empty VersaoTabelasEMV.
                for (Iterator<Object> iterator = listaInfo.iterator();
                        iterator.hasNext();) {
                    
                    // An element that is not a String throws ClassCastException and leaves
                    // listaInfo partly drained.
                    list.add((String) iterator.next());
                    iterator.remove();
                }
                
                versaoTabelasEMV = new VersaoTabelasEMV(list);
                
                type = VersaoTabelasEMV.class;
                
                break;
                
            case INFO_KEYMAP_MKDES_PIN:
            case INFO_KEYMAP_MK3DES_PIN:
            case INFO_KEYMAP_MKDES_DATA:
            case INFO_KEYMAP_MK3DES_DATA:
            case INFO_KEYMAP_DUKPTDES_PIN:    
            case INFO_KEYMAP_DUKPT3DES_PIN:
            case INFO_KEYMAP_DUKPT3DES_DATA:    
                
                List<InformacaoChave> list2 = new ArrayList<>();
                
                // Same draining of listaInfo as above. Every element must be an InformacaoChave.
                for (Iterator<Object> iterator = listaInfo.iterator();
                        iterator.hasNext();) {
                    
                    list2.add((InformacaoChave) iterator.next());
                    iterator.remove();
                }
                
                mapaDeChaves = new MapaDeChaves(list2);
                
                type = MapaDeChaves.class;
                
                break;
                
            default:
                // Other TipoInfo values are rejected only when the result is OK. With a non-OK
                // result the early return accepts them.
                throw new IllegalArgumentException("Tipo invalido de informaï¿½ï¿½o requisitada!");
        }
    }
    
}
