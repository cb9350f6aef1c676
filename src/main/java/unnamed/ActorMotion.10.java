package unnamed;

public class ActorMotion {

	// Recursos compartidos
	
	public static Object activo = null;
	public static int[] trayDefault = null;
	public static int[] jugActual;
	public static int[] zonePlayers;
	public static int[] trayAct;
	public static int[][][] telaf;
	public static int[] targetxyz;
	public static short[][] telas;
	public static int[] targetpo;
	public static int[] acuracho0;
	public static int[] atemp;
	public static int ced;
	public static int cte;
	public static byte[] dtable;
	public static short[] ad01;
	public static int ctk;
	public static int[] extraTable;
	public static int passKind;
	public static int[] dds;
	public static int dlliv;
	public static int mdisde;
	public static int mdisya;
	public static int[] ad04;
	public static int ctw;
	public static int ctx;
	public static int ctz;
	
	private static int[] apts = new int[80];
	
	
	public static int calcProyeccionGeneral(int[] vpl, int posj, int m2, int ctefv) {
		
		int res = 0;
		
		// Contar la jugada en estas zonas
		if (m2 == 11 || m2 == 9 || m2 == 10 || m2 == 8 || m2 == 17 || m2 == 5 || m2 == 2 || m2 == 4 || m2 == 6
				|| m2 == 1 || m2 == 3 || m2 == 3 || m2 == 7 || m2 == 15) {
			telas[posj][9]++;
		}
		MatchController.activePlayer = vpl;
		
		if (ctk == 2) {
			res |= 2;
		}
		
		int[] pospelotax = telaf[posj ^ 1][0];
		int tip = m2 * 2;
		
		// Copiar las posiciones
		copyPosition(pospelotax, apts, 0, 9);
		int sht = ad04[tip + 0];
		int hai = ad04[tip + 1];
		
		if ((hai & 1) != 0) {
			int exc = zonePlayers[sht * 4 + 0];
			int estilo = MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? pospelotax[14] : 128;
			if (ctefv == 0) {
				if (estilo == 128) {
					estilo = 160;
				}
				else {
					estilo = 224;
				}
			}
			else if (ctefv == 2) {
				if (estilo == 128) {
					estilo = 96;
				}
				else {
					estilo = 32;
				}
			}
			
			int cdz = directionIndex(exc, estilo);
			int cu1 = PlayerTable.reachEnd(exc) - PlayerTable.reachStart(exc);
			
			// Altura 0 para la zona 46
			int altz = 1024;
			if (sht == 46) {
				altz = 0;
			}
			int tpad;
			if (ctefv == 0) {
				tpad = altz | 0x100;
			}
			else {
				tpad = altz | 0x200;
			}
			placeAtPlayer(apts, 1, tpad, exc, true);
			Trajectories.applyOffset(apts, 1, cu1);
			
			// Desplazamiento segun zona y direccion
			int idx = dtable[m2 * 8 + cdz] * 3;
			ctw = ad01[idx + 0];
			ctx = ad01[idx + 1];
			ctz = ad01[idx + 2];
			
			acuracho0[0] = apts[0] + ctw;
			acuracho0[1] = apts[1] + ctx;
			acuracho0[2] = apts[2] + ctz;
			
		}
		else if ((hai & 2) != 0) {
			int estilo = MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? pospelotax[14] : 128;
			int exc = zonePlayers[sht * 4 + 0];
			int cdz = directionIndex(exc, estilo);
			int cu1 = PlayerTable.reachEnd(exc) - PlayerTable.reachStart(exc);
			placeAtPlayer(apts, 2, 0, exc, true);
			Trajectories.applyOffset(apts, 1, cu1);
			
			int idx = dtable[m2 * 8 + cdz] * 3;
			ctw = ad01[idx + 0];
			ctx = 0;
			ctz = ad01[idx + 2];
			apts[2] = MatchController.baseHeight;
			
			acuracho0[0] = apts[0] + ctw;
			acuracho0[1] = apts[1] + ctx;
			acuracho0[2] = apts[2] + ctz;
			
		}
		else if ((hai & 8) != 0) {
			int estilo = MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? pospelotax[14] : 128;
			int cell = m2 * 8 + directionIndex(zonePlayers[sht * 4 + 0], estilo);
			int idx = dtable[cell] * 3;
			
			ctw = ad01[idx + 0];
			ctx = ad01[idx + 1];
			ctz = ad01[idx + 2];
			
			acuracho0[0] = apts[0] + ctw;
			acuracho0[1] = apts[1] + ctx;
			acuracho0[2] = apts[2] + ctz;
		}
		else if ((hai & 0x10) != 0) {
			if (ctefv == 0) {
				acuracho0[0] = 12311 - MatchController.pitchWidth / 2 + 128 + Trig.randomPositive() % 512;
			}
			else {
				acuracho0[0] = 12311 + MatchController.pitchWidth / 2 - 128 - Trig.randomPositive() % 512;
			}
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 1 : 32014;
			acuracho0[2] = 312 + Trig.abs(Trig.random() % 624 / 4);
			
		}
		else if ((hai & 0x800) != 0) {
			acuracho0[0] = 12311 + Trig.random() % (MatchController.pitchWidth / 4);
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 1 : 32014;
			acuracho0[2] = 468 + Trig.randomPositive() % 156;
		}
		else if ((hai & 0x20) != 0) {
			if (ctefv == 0) {
				// Area izq
				acuracho0[0] = 12311 - MatchController.pitchWidth / 2 + MatchController.pitchWidth / 6 + Trig.randomPositive() % MatchController.pitchWidth / 6;
			}
			else if (ctefv == 1) {
				// Area centro
				acuracho0[0] = 12311 + Trig.random() % MatchController.pitchWidth / 6;
			}
			else {
				// Area dcha
				acuracho0[0] = 12311 + MatchController.pitchWidth / 2 - MatchController.pitchWidth / 6 - Trig.randomPositive() % MatchController.pitchWidth / 6;
			}
			
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? -128 : 32143;
			acuracho0[2] = Trig.randomPositive() % 624 / 2;
			res |= 2;
			
			// Si el objetivo queda muy lejos, acercarlo sobre la misma direccion
			int dist_h = Trig.distancia(vpl, acuracho0);
			if (dist_h > 10240) {
				int margen = 5120;
				int ad_h = Trig.angulo(vpl, acuracho0);
				int resto = dist_h - margen;
				acuracho0[0] = vpl[0] + (Trig.sin(ad_h) * resto >> 16);
				acuracho0[1] = vpl[1] + (Trig.cos(ad_h) * resto >> 16);
				acuracho0[2] = Trig.randomPositive() % 624 / 8;
			}
			
		}
		else if ((hai & 0x40) != 0) {
			acuracho0[0] = 12311;
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 1 : 32014;
			acuracho0[2] = 468;
			
			res = 1;
		}
		else if ((hai & 0x80) != 0) {
			if (ctefv == 0) {
				// Area izq
				acuracho0[0] = 12311 - MatchController.pitchWidth - Trig.randomPositive() % MatchController.pitchWidth / 2;
			}
			else {
				// Area dcha
				acuracho0[0] = 12311 + MatchController.pitchWidth + Trig.randomPositive() % MatchController.pitchWidth / 2;
			}
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 0 : 32015;
			if (MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4)) {
				acuracho0[2] = 312;
			}
			else {
				acuracho0[2] = MatchController.ball[2];
			}
		}
		else if ((hai & 0x100) != 0) {
			int aslal = Trig.randomPositive() % (MatchController.pitchWidth / 4);
			if (ctefv == 0) {
				acuracho0[0] = 12311 - MatchController.pitchWidth / 2 - MatchController.pitchWidth / 8 - aslal;
			}
			else {
				acuracho0[0] = 12311 + MatchController.pitchWidth / 2 + MatchController.pitchWidth / 8 + aslal;
			}
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 0 : 32015;
			if (MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4)) {
				acuracho0[2] = 312;
			}
			else {
				acuracho0[2] = MatchController.ball[2];
			}
		}
		else if ((hai & 0x200) != 0) {
			if (ctefv == 0) {
				// Area izq
				acuracho0[0] = 12311 - MatchController.pitchWidth / 2 + 102 - Trig.randomPositive() % 204;
			}
			else {
				// Area dcha
				acuracho0[0] = 12311 + MatchController.pitchWidth / 2 - 102 + Trig.randomPositive() % 204;
			}
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 1 : 32014;
			acuracho0[2] = 0;
		}
		else if ((hai & 0x400) != 0) {
			int aslal = Trig.randomPositive() % 204;
			
			if (cte == 0 && MatchController.teams[posj].tactics.getMode() != 2) {
				aslal = Trig.max(aslal, 121);
			}
			
			acuracho0[0] = 12311 + Trig.abs(Trig.random() % (MatchController.pitchWidth / 2));
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 0 : 32015;
			acuracho0[2] = 522 + aslal;
		}
		else if ((hai & 0x2000) != 0) {
			acuracho0[0] = 12311 + Trig.random() % (MatchController.pitchWidth / 2);
			acuracho0[1] = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 0 : 32015;
			acuracho0[2] = 936;
		}
		else if ((hai & 0x4000) != 0) {
			int midax = 12311;
			int miday = teamSide(posj) != 0 && MatchController.gameMode != 3 && (MatchController.gameMode != 1 || MatchController.subMode != 4) ? 0 : 32015;
			int angle = Trig.atanLookup(midax - targetxyz[0], miday - targetxyz[1]);
			int facta = Trig.distanciaConSin(targetxyz, midax, miday);
			facta -= 4633;
			int alcance = Trig.max(facta, 1280);
			acuracho0[0] = targetxyz[0] + (Trig.sin(angle) * alcance >> 16);
			acuracho0[1] = targetxyz[1] + (Trig.cos(angle) * alcance >> 16);
			acuracho0[2] = 0;
			res |= 0x4000;
		}
		
		// No alejar demasiado el objetivo de la pelota
		if ((hai & 0x1000) != 0) {
			if (Trig.distancia(targetxyz, acuracho0) > 4096) {
				int ad_h = Trig.angulo(targetxyz, acuracho0);
				int dist_h = 4096;
				acuracho0[0] = targetxyz[0] + (Trig.sin(ad_h) * dist_h >> 16);
				acuracho0[1] = targetxyz[1] + (Trig.cos(ad_h) * dist_h >> 16);
				acuracho0[2] >>= 1;
				res |= 0x1000;
			}
			
			if (ctk == 0 && MatchController.teams[posj].tactics.getPhase() == 0) {
				acuracho0[2] = MatchController.teams[posj].tactics.drt * 936 / 100;
			}
		}
		
		if (ad04[tip + 0] != 0) {
			setMotion(pospelotax, 0, 0, 31);
			pospelotax[29] = sht;
		}
		
		// Altura minima
		if (ctk == 0 && MatchController.teams[posj].tactics.getPhase() == 0) {
			acuracho0[2] = Trig.max(acuracho0[2], 624);
		}
		
		return res;
		
	}
	
	/**
	 * Cálculo de la velocidad
	 * @param distan distancia
	 * @param ctr potencia (porcentaje)
	 * @return velocidad final
	 */
	public static int calcMiVel(int[] vpl2, int distan, int bvel, boolean patina, int ctr) {
		
		int miv = 0;
		
		if (distan < 6400) {
			int delta = vpl2[39] * (MatchController.maxShortSpeed - MatchController.minShortSpeed);
			miv = MatchController.minShortSpeed + (delta > 0 ? delta / 100 : 0);
		}
		else if (distan < 8960) {
			int delta = vpl2[39] * (MatchController.maxMidSpeed - MatchController.minMidSpeed);
			miv = MatchController.minMidSpeed + (delta > 0 ? delta / 100 : 0);
		}
		else {
			int delta = vpl2[39] * (MatchController.maxLongSpeed - MatchController.minLongSpeed);
			miv = MatchController.minLongSpeed + (delta > 0 ? delta / 100 : 0);
		}
		
		if (MatchController.shotAngleLevel == 3) {
			miv += 3840 / Clock.fps;
		}
		
		// Potencia limitada entre 90 y 160
		return miv * Trig.min(Trig.max(ctr * 160 / 100, 90), 160) / 100;
		
	}
	
	/**
	 * Lanzar la pelota hacia acuracho0
	 */
	private static void mover(int[] vpl, int flags) {
		
		int x0 = targetxyz[0];
		int y0 = targetxyz[1];
		int z0 = targetxyz[2];
		
		int dx0 = acuracho0[0] - x0;
		int dy0 = acuracho0[1] - y0;
		int dz0 = acuracho0[2] - z0;
		
		int centradorx = Trig.isqrt(dx0 * dx0 + dy0 * dy0);
		int miqo = 0;
		int tdqr = 0;
		ced = centradorx;
		atemp = vpl;
		targetxyz[6] = 16;
		
		telas[vpl[12]][8]++;
		trayAct = trayDefault;
		
		MatchController.teams[vpl[12]].despres = false;
		
		// Distancia final
		int dist;
		if ((flags & 2) != 0) {
			if (ctk == 6) {
				dist = Trig.min(centradorx, 7680);
			}
			else {
				dist = centradorx;
			}
		}
		else {
			dist = Trig.min(centradorx, 16640 + vpl[39] * 2560 / 100);
		}
		
		if (dist < centradorx) {
			int diff_accel = dist * 100 / centradorx;
			dx0 = dx0 * diff_accel / 100;
			dy0 = dy0 * diff_accel / 100;
		}
		
		int diff_vel = 10;
		
		if (ctk == 0 || ctk == 3) {
			diff_vel = MatchController.teams[vpl[12]].tactics.drt;
		}
		
		int miv = calcMiVel(vpl, dist, 0, true, diff_vel);
		
		if ((flags & 0x1000) != 0) {
			miv += dist >> 5;
		}
		
		// Tiempo que va a tardar en llegar
		int tpap = dist / miv + 1;
		
		if ((flags & 0x4000) != 0) {
			tpap += Clock.fps;
		}
		// Ralentizar pase
		else if ((flags & 1) != 0) {
			tpap = Trig.min(tpap * 768 >> 8, MatchController.maxPassFrames);
		}
		else if (ctk == 1) {
			tpap += Clock.fps >> 1;
		}
		
		// Tiro
		if (ctk == 3 && MatchController.shotType == 0) {
			
			switch (MatchController.shotAngleLevel) {
			case 0:
			case 1:
				break;
			case 2:
				tpap += Clock.fps / 4;
				break;
			case 3:
				targetpo[2] = 0;
				Trajectories.initTrajectory(targetxyz, 0, tpap, x0, y0, z0, x0 + dx0, y0 + dy0, z0 + dz0, miqo, tdqr);
				MatchController.updateHoldFlags(false);
				return;
			default:
				Trajectories.initTrajectory(targetxyz, 0, tpap, x0, y0, z0, x0 + dx0, y0 + dy0, z0 + dz0, miqo, tdqr);
				MatchController.updateHoldFlags(false);
				return;
			}
			
			targetpo[2] = 486;
			aimShot(targetxyz, MatchController.ball, MatchController.shotAngleLevel);
			miqo = mdisde;
			tdqr = mdisya;
			
		}
		// Pase de cabeza
		else if (ctk == 4) {
			if (acuracho0[2] < 312) {
				tpap += Clock.fps / 8;
			}
			else if (vpl[28] != 96 && vpl[28] != 161) {
				tpap += Clock.fps / 2;
			}
			else {
				tpap += Clock.fps / 4;
			}
		}
		
		Trajectories.initTrajectory(targetxyz, 0, tpap, x0, y0, z0, x0 + dx0, y0 + dy0, z0 + dz0, miqo, tdqr);
		
		MatchController.updateHoldFlags(false);
		
	}
	
	/**
	 * Soltar la pelota con la velocidad y direccion del tipo indicado
	 */
	public static final void lpelota(int[] vpl, int po, int ad) {
		
		int ainvog = 0;
		int mpelocida = 0;
		int vel = 0;
		
		switch (ad) {
			
		case 0:
			ainvog = vpl[22] + Trig.random() % 14;
			vel = MatchController.velpasohm0;
			mpelocida = 10;
			break;
			
		case 1:
			ainvog = vpl[14] + Trig.random() % 20;
			vel = MatchController.velpasohm1;
			mpelocida = 21;
			break;
			
		case 2:
			ainvog = vpl[22] + Trig.random() % 15;
			vel = MatchController.velpasohm2;
			mpelocida = 21;
			break;
			
		case 3:
			ainvog = vpl[22] + Trig.random() % 64;
			vel = MatchController.velpasohm3;
			mpelocida = 42;
			break;
			
		case 4:
			ainvog = vpl[22] + Trig.random() % 14;
			vel = MatchController.velpasohm4;
			mpelocida = 17;
			break;
			
		case 5: {
			int minVel = (int) (2560.0 / Clock.fps);
			ainvog = vpl[14] + Trig.random() % 21;
			vel = Trig.max(getDribbleSpeed() * 100 >> 8, minVel);
			mpelocida = 32;
			break;
		}
			
		case 6:
			ainvog = getBallAngle();
			vel = MatchController.velpasohm6;
			mpelocida = 3;
			break;
			
		default:
			break;
			
		}
		
		resetBallMotion();
		setBallOwner(vpl);
		
		targetxyz[3] = Trig.sin(ainvog) * vel >> 16;
		targetxyz[4] = Trig.cos(ainvog) * vel >> 16;
		targetxyz[5] = Trig.sin(mpelocida) * vel >> 16;
		
		// Dejar la pelota
		MatchController.teams[po].despres = false;
		MatchController.teams[po].markedForShot = false;
		trayAct = trayDefault;
		
		MatchController.updateHoldFlags(false);
		
	}
	
	public static final void steerToward(int[] vpl, int[] vpl2, int arepa) {
		
		targetxyz[6] &= ~0x2120;
		targetxyz[6] |= 4;
		
		// La tira al portero
		if ((arepa & 0x20) != 0) {
			targetxyz[6] |= 8;
		}
		
		targetpo[0] = vpl2[0];
		targetpo[1] = vpl2[1];
		targetpo[2] = 0;
		
		int topotes = vpl2[0] - vpl[0];
		int topotesh = vpl2[1] - vpl[1];
		int cdte = vpl2 == MatchController.ball ? Trig.isqrt(topotes * topotes + topotesh * topotesh) : vpl2[36] << 8;
		int balon_twbd = cdte;
		int dbmc = balon_twbd;
		int minidi = 1;
		int tpap = 1;
		int curvaX = 0;
		int curvaY = 0;
		int talcr = 0;
		int talcb = 0;
		
		if (vpl2.length > 9 && vpl2[9] == 0) {
			talcr = 0;
		}
		
		if (getTeamFlag(MatchController.ladopelota) == 0) {
			MatchController.teams[MatchController.ladopelota ^ 1].setTarget(null);
		}
		
		if (MatchController.teams[MatchController.ladopelota].passAttempt) {
			
			passKind = 0;
			
			if ((arepa & 0x18) != 0) {
				
				balon_twbd = Trig.isqrt(topotes * topotes + topotesh * topotesh);
				resiua(vpl, vpl2, balon_twbd / selfam(cdte, arepa), arepa);
				
				// Adelantar el objetivo cuando llega casi de lado
				int ang = Trig.angulo(vpl2, vpl);
				if (ang > 114 && ang < 142) {
					int avance = vpl2[0] < 12311 ? vpl2[7] << 3 : -(vpl2[7] << 3);
					targetpo[0] += avance;
				}
				topotes = targetpo[0] - vpl[0];
				topotesh = targetpo[1] - vpl[1];
				minidi = 0;
				targetxyz[6] |= 0x100;
				
				// Velocidad amortiguada por cada paso
				int cdbt = balon_twbd / MatchController.rollStep;
				int vesu = MatchController.shotRollSpeed;
				while (cdbt-- > 0) {
					vesu = (vesu << 8) / MatchController.speedDamping;
				}
				
				targetxyz[3] = vesu * topotes / balon_twbd;
				targetxyz[4] = vesu * topotesh / balon_twbd;
				
			}
			else if (balon_twbd < 1280) {
				
				minidi = 0;
				targetxyz[6] |= 0x100;
				
				int vesu;
				int tdz;
				
				if (MatchController.teams[MatchController.ladopelota].candidatesC == vpl2) {
					vesu = MatchController.ownerRollSpeed;
					tdz = balon_twbd / MatchController.ownerRollStep;
				}
				else {
					vesu = MatchController.rollSpeed;
					tdz = balon_twbd / MatchController.rollStep;
				}
				
				while (tdz-- > 0) {
					vesu = (vesu << 8) / MatchController.speedDamping;
				}
				
				targetxyz[3] = vesu * topotes / balon_twbd;
				targetxyz[4] = vesu * topotesh / balon_twbd;
				
			}
			else {
				
				int pasoTiempo = resiua(vpl, vpl2, cdte / selfam(cdte, arepa), arepa);
				int difx = targetpo[0] - vpl[0];
				int dify = targetpo[1] - vpl[1];
				
				// Solo se recorre el 45%
				balon_twbd = Trig.isqrt(difx * difx + dify * dify);
				dbmc = balon_twbd * 45 / 100;
				tpap = pasoTiempo * 45 / 100;
				topotes = difx * 45 / 100;
				topotesh = dify * 45 / 100;
				
			}
		}
		// Pase a la cabeza
		else if (MatchController.teams[MatchController.ladopelota].headerPending) {
			
			targetpo[2] = getBallHeight(arepa);
			dbmc = Trig.min(cdte, 3840);
			tpap = dbmc / selfam(cdte, arepa) + Clock.fps;
			
		}
		// Pase alto
		else if (MatchController.teams[MatchController.ladopelota].crossPending) {
			
			int icir = 1;
			
			if (MatchController.teams[MatchController.ladopelota].slidingTackle) {
				
				arepa |= 0x8000;
				
				switch (MatchController.shotAngleLevel) {
				case 0:
				case 1:
				case 2:
					targetpo[2] = 486;
					boostShot(targetxyz, MatchController.getGoal(), MatchController.shotAngleLevel);
					selectShotAngle(targetxyz, MatchController.getGoal(), MatchController.shotAngleLevel);
					curvaX = 0;
					curvaY = 0;
					talcr = mdisde;
					talcb = mdisya;
					break;
				case 3:
					targetpo[2] = 0;
					break;
				default:
					break;
				}
				
			}
			
			targetpo[2] = getBallHeight(arepa);
			tpap = resiua(vpl, vpl2, cdte / selfam(cdte, arepa), arepa);
			topotes = targetpo[0] - vpl[0];
			topotesh = targetpo[1] - vpl[1];
			balon_twbd = Trig.isqrt(topotes * topotes + topotesh * topotesh);
			
			if (getTeamFlag(MatchController.ladopelota) == 2) {
				icir = 1;
			}
			
			if (icir != 1) {
				int vesu = 100 + MatchController.teams[MatchController.ladopelota].tactics.getLevel();
				
				// Mala tira
				if (vesu < 100) {
					vesu >>= 1;
				}
				
				dbmc = balon_twbd * vesu / 100;
				int tpapBase = dbmc / selfam(dbmc, arepa);
				tpap = tpap * vesu / 100;
				topotes = topotes * vesu / 100;
				topotesh = topotesh * vesu / 100;
				
			}
			else if (!MatchController.teams[MatchController.ladopelota].passDone
					&& !MatchController.teams[MatchController.ladopelota].throughBallSet
					&& (arepa & 8) == 0
					&& (arepa & 0x8000) == 0
					&& (arepa & 0x20) == 0
					&& computeNearestDistance(topotes * 80 / 100, topotesh * 80 / 100, MatchController.ladopelota ^ 1) > 1280) {
				// Acortar el pase al 80% si no hay rival cerca
				dbmc = balon_twbd * 80 / 100;
				tpap = tpap * 80 / 100;
				topotes = topotes * 80 / 100;
				topotesh = topotesh * 80 / 100;
			}
			
		}
		// Nadie como objetivo
		else {
			passKind = 6;
			targetpo[2] = getBallHeight(arepa);
		}
		
		if (minidi != 0) {
			int frames = Trig.max(tpap, dbmc / selfam(balon_twbd, arepa));
			Trajectories.initTrajectory(targetxyz, 0, frames, vpl[0], vpl[1], vpl[2], vpl[0] + topotes + curvaX, vpl[1] + topotesh + curvaY, targetpo[2], talcr, talcb);
		}
		
		trayAct = trayDefault;
		
		// Dejar pelota
		MatchController.teams[MatchController.ladopelota].resetShotFlags();
		MatchController.teams[MatchController.ladopelota].clearCandidates();
		MatchController.selectedTarget = null;
		
		if (MatchController.gameMode != 3 && MatchController.gameMode != 2) {
			HudRenderer.updateOverlay();
		}
		HudRenderer.update();
		
		if (MatchController.matchState == 5) {
			MatchController.updateHoldFlags(true);
		}
		else {
			MatchController.updateHoldFlags(false);
		}
		
	}
	
	public static int selfam(int dist, int arepa) {
		if (MatchController.matchState == 17 && dist > 3840) {
			return MatchController.midKickSpeed;
		}
		if ((arepa & 0x2000) != 0) {
			return MatchController.softKickSpeed;
		}
		if (dist < 3840) {
			return MatchController.shortKickSpeed;
		}
		if (dist < 8960) {
			return MatchController.midKickSpeed;
		}
		return MatchController.longKickSpeed;
	}
	
	private static int resiua(int[] vpl, int[] vpl2, int v0, int arepa) {
		
		targetpo[0] = vpl2[0];
		targetpo[1] = vpl2[1];
		
		int sdbma = Trig.angulo(vpl, vpl2);
		int desvio = vpl2 == MatchController.ball ? 0 : Trig.abs(Trig.difangulo(sdbma, vpl2[14]));
		
		// Tipo de jugada segun flags y desvio del receptor
		if ((arepa & 0x10) != 0) {
			passKind = 2;
		}
		else if ((arepa & 0x20) != 0) {
			passKind = 3;
		}
		else if ((arepa & 8) == 0 && desvio >= 21) {
			if ((arepa & 0x8000) != 0) {
				passKind = 6;
			}
			else if (desvio < 85) {
				passKind = 4;
			}
			else {
				passKind = 5;
			}
		}
		else {
			passKind = 1;
		}
		
		switch (passKind) {
		case 1:
		case 2: {
			int angentaa = vpl2[14];
			int dd;
			if (MatchController.teams[MatchController.ladopelota].crossPending) {
				dd = projectDistance(vpl2, angentaa, v0, 360);
			}
			else if (passKind != 3 && passKind != 6) {
				dd = projectDistance(vpl2, angentaa, v0, 360);
			}
			else {
				dd = 0;
			}
			collectNeighbours(vpl2, dd * 2, angentaa, 64);
			if (passKind == 2) {
				steerAroundObstacle(vpl2, v0, dd, angentaa, 64, true);
				break;
			}
			if (dlliv <= 8 && steerAroundObstacle(vpl2, v0, dd, angentaa, 64, false)) {
				break;
			}
			averageNeighbourPull(vpl2, v0);
			break;
		}
			
		case 3:
			// Si se detecta la zona contraria
			if (vpl2 != MatchController.ball && MatchController.isInScoringZone(vpl2, teamSide(vpl2[12] ^ 1))) {
				int avance = Clock.fps == 12 ? 0 : 1280;
				targetpo[1] += Trig.cos(vpl2[14]) * avance >> 16;
			}
			break;
			
		case 4: {
			int angentaa = vpl2[14];
			int dd = projectDistance(vpl2, angentaa, v0, 360);
			collectNeighbours(vpl2, dd * 3 / 2, angentaa, 64);
			if (dlliv <= 8 && steerAroundObstacle(vpl2, v0, dd, angentaa, 64, false)) {
				break;
			}
			averageNeighbourPull(vpl2, v0);
			break;
		}
			
		case 5:
			averageNeighbourPull(vpl2, v0);
			break;
			
		case 6:
			if (vpl2 == MatchController.ball) {
			}
			break;
			
		default:
			break;
		}
		
		clampToPitch(targetpo);
		
		// Siempre distancia minima 1
		return Trig.max(v0, 1);
		
	}
	
	/**
	 * Guarda en dds los rivales a menos de ding, dentro del angulo indicado
	 * (indice y angulo por pareja)
	 */
	private static void collectNeighbours(int[] vpl, int ding, int angentaa, int paremosVal) {
		
		int equipo2 = vpl[12] ^ 1;
		int v0 = ding * ding;
		
		dlliv = 0;
		
		for (int i = 0; i < 11; i++) {
			
			int[] vpl2yas = telaf[equipo2][i];
			
			if (Trig.distanciaCuadrado(vpl, vpl2yas) < v0) {
				
				int angsi = Trig.angulo(vpl, vpl2yas);
				
				if (paremosVal >= 128 || Trig.abs(Trig.difangulo(angentaa, angsi)) <= paremosVal) {
					dds[dlliv * 2 + 0] = i;
					dds[dlliv * 2 + 1] = angsi;
					dlliv++;
				}
				
			}
		}
		
	}

}
