package com.br.callanix.pax
