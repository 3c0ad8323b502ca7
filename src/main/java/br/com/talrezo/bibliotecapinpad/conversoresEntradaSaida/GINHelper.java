package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;

/**
 * Esta classe faz a conversao utilizada nos metodos que lidam com o comando
 * getInfo
 */
public class GINHelper {

	/**
	 * Seta as informacoes de saida do comando get info a partir da resposta
	 * recebida pelo pinpad
	 * 
	 * @param pinpadResponse
	 *            String com a resposta recebida do pinpad
	 * @param getInfoOutput
	 *            Classe de saida do get info
	 * @return Retorna um {@link SaidaComandoGetInfo} com os campos
	 *         preenchidos.
	 */
	public static SaidaComandoGetInfo saidaComandoGetInfo(String pinpadResponse,
			SaidaComandoGetInfo getInfoOutput) {

		// Fields sit at fixed offsets, so the response needs at least 100 characters. The model
		// takes 19 characters, so character 39 is never read. No field is trimmed.
		String pinpadManufacturer = pinpadResponse.substring(0, 20);
		String pinpadModel = pinpadResponse.substring(20, 39);
		String pinpadOS = pinpadResponse.substring(40, 60);
		String specId = pinpadResponse.substring(60, 64);
		String appVersion = pinpadResponse.substring(64, 80);
		String pinpadSerialNumber = pinpadResponse.substring(80, 100);

		// This null is overwritten by the capabilities object set at the end.
		getInfoOutput.informaCapacidadesPinpad(null);
		getInfoOutput.informaPartNumberPinpad("");
		getInfoOutput.informaVersaoAplicacaoAbecs("");
		getInfoOutput.informaVersaoAplicacaoExtensao("");
		getInfoOutput.informaVersaoKernelEMV("");
		getInfoOutput.informaVersaoKernelCtls("");
		getInfoOutput.informaFabricantePinpad(pinpadManufacturer);
		getInfoOutput.informaModeloPinpad(pinpadModel);
		getInfoOutput.informaVersaoSistemaOperacionalPinpad(pinpadOS);
		getInfoOutput.informaVersaoEspecificacao(specId);
		getInfoOutput.informaVersaoAplicacaoGerenciadora(appVersion);
		getInfoOutput.informaNumeroSeriePinpad(pinpadSerialNumber);
		getInfoOutput
				.informaCapacidadesPinpad(new SaidaComandoGetInfo.CapacidadesPinpad(
						true));
		return getInfoOutput;
	}

	/**
	 * Parses the extended info response. The two-digit SAM size is a byte count read as two hex
	 * characters per byte, so 08 takes the 16 characters from 42 to 58. getBytes keeps those hex
	 * characters as text in the default charset. A size of 00 leaves the SAM data unset.
	 */
	public static SaidaComandoGetInfo saidaComandoGetInfoEx(String pinpadResponse,
																			 SaidaComandoGetInfo getInfoOutput) {

		getInfoOutput.informaNomeAdquirente(pinpadResponse.substring(0, 20));
		getInfoOutput.informaVersaoAplicacaoAdquirente(pinpadResponse.substring(20, 33));
		getInfoOutput.informaInformacoesAdquirente(pinpadResponse.substring(33, 40));
		int tamanhoSAM = Integer.parseInt(pinpadResponse.substring(40, 42));
		if(tamanhoSAM > 0){
			getInfoOutput.informaDadosIdentificacaoSAM(pinpadResponse.substring(42, 42 + tamanhoSAM * 2).getBytes());
		}
		return getInfoOutput;
	}
}
