/*
 * Tests LanriLia's spreadsheet export by building small Excel workbooks with Apache POI, then
 * calling readXlsx through reflection and readXls directly. Each xlsx test builds the same grade
 * book in a JUnit temporary folder: a cover sheet, then a class sheet whose first seven rows are
 * headers and whose later rows hold a code in column C and grades from column D. The tests check
 * the returned status text, the XML file written beside the workbook, and what readXls prints to
 * standard output.
 */
package lanrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanriLiaTest {

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards, so workbooks and XML output
	 * never leak between tests.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	// Llama a readXlsx(Integer, String) como lo hace main
	private static String readXlsx(Integer indexSheet, String rootFile) throws Exception {
		// setAccessible lets the test reach the method even though it is not public; invoking with
		// a null target only works because it is static.
		Method metodo = LanriLia.class.getDeclaredMethod("readXlsx", Integer.class, String.class);
		metodo.setAccessible(true);
		return (String) metodo.invoke(null, indexSheet, rootFile);
	}

	// Fila de alumno: codigo en la columna C y notas desde la D, una celda por nota
	private static void fila(Sheet hoja, int numero, String codigo, double... notas) {
		Row row = hoja.createRow(numero);
		row.createCell(2).setCellValue(codigo);
		for (int i = 0; i < notas.length; i++) {
			// Index 3 is column D, so nine grades end the row at column L.
			row.createCell(3 + i).setCellValue(notas[i]);
		}
	}

	private File libroDeNotas() throws Exception {
		File libro = new File(carpeta.getRoot(), "Notas 2026.xlsx");
		try (Workbook workBook = new XSSFWorkbook(); FileOutputStream salida = new FileOutputStream(libro)) {
			workBook.createSheet("Portada").createRow(0).createCell(0).setCellValue("Colegio");
			Sheet hoja = workBook.createSheet("Quinto A");
			for (int i = 0; i < 7; i++) {
				fila(hoja, i, "Encabezado", 99, 99, 99, 99, 99, 99, 99, 99, 99); // mas de 10 celdas, pero antes de la 8a fila
			}
			fila(hoja, 7, "1002-Muñoz & <Ana>", 4.6, 3, 5, 2, 1, 4, 3, 2, 5);
			fila(hoja, 8, "1003-Perez", 3, 4, 5, 1, 2, 3, 4, 5, 1);
			fila(hoja, 9, "1004-Corta", 77, 77, 77, 77, 77, 77, 77); // 10 celdas
			fila(hoja, 10, "", 5, 4, 3, 2, 1, 5, 4, 3, 2);
			// Replaces the empty code with a number, and the test expects it written as 1005
			// rather than 1005.0.
			hoja.getRow(10).getCell(2).setCellValue(1005); // codigo numerico en la columna C
			workBook.write(salida);
		}
		return libro;
	}

	@Test
	public void convierteLaHojaEnXml() throws Exception {
		File libro = libroDeNotas();

		// Sheet numbers count from 1 here: 2 picks "Quinto A", the second sheet, and the XML is
		// named after the workbook and that sheet.
		assertEquals("El Archivo se ha creado correctamente!", readXlsx(2, libro.getAbsolutePath()));

		File xml = new File(carpeta.getRoot(), "Notas 2026 - Quinto A.xml");
		String texto = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.ISO_8859_1);
		// Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the records:
		// three valid student rows times nine grades gives 27.
		assertEquals(27, texto.split("<record>", -1).length - 1);
		// The file is decoded as ISO-8859-1 so the ñ matches; the first grade 4.6 is expected as
		// Nota 4, without its fraction.
		assertTrue(texto.contains("<Codigo_Persona>1002-Muñoz &amp; &lt;Ana&gt;</Codigo_Persona>"
				+ "<Cod_Curso>48</Cod_Curso><Tipo_Cuadro>F</Tipo_Cuadro><Nota>4</Nota>"));
		assertTrue(texto.contains("<Codigo_Persona>1003-Perez</Codigo_Persona><Cod_Curso>49</Cod_Curso>"
				+ "<Tipo_Cuadro>F</Tipo_Cuadro><Nota>4</Nota>"));
		assertTrue(texto.contains("<Codigo_Persona>1005</Codigo_Persona><Cod_Curso>48</Cod_Curso>"
				+ "<Tipo_Cuadro>F</Tipo_Cuadro><Nota>5</Nota>"));
		assertFalse(texto.contains("Encabezado"));
		assertFalse(texto.contains("1004-Corta"));
	}

	@Test
	public void informaLosErroresConDosPuntos() throws Exception {
		File libro = libroDeNotas();

		// Index 3 is past the workbook's two sheets.
		String hojaNoValida = readXlsx(3, libro.getAbsolutePath());
		assertTrue(hojaNoValida, hojaNoValida.contains("Numero de Hoja no valido"));
		assertTrue(hojaNoValida.contains(":"));

		File falta = new File(carpeta.getRoot(), "no existe.xlsx");
		String sinArchivo = readXlsx(1, falta.getAbsolutePath());
		assertTrue(sinArchivo, sinArchivo.startsWith("Error al Crear el archivo: "));
		assertTrue(sinArchivo, sinArchivo.contains(falta.getAbsolutePath()));
	}

	@Test
	public void readXlsImprimeLasFilasDeAlumnos() throws Exception {
		File libro = new File("E:/alumnos.xls"); // bajo target/, el directorio de trabajo de las pruebas
		// Creates the parent directory so FileOutputStream can open the file.
		libro.getParentFile().mkdirs();
		try (HSSFWorkbook workBook = new HSSFWorkbook(); FileOutputStream salida = new FileOutputStream(libro)) {
			Sheet hoja = workBook.createSheet("Alumnos");
			for (int i = 0; i < 7; i++) {
				hoja.createRow(i).createCell(0).setCellValue("Encabezado");
			}
			Row row = hoja.createRow(7);
			row.createCell(0).setCellValue("Lucia Gomez");
			row.createCell(1).setCellValue(17.9);
			CellStyle fecha = workBook.createCellStyle();
			fecha.setDataFormat(workBook.createDataFormat().getFormat("dd/mm/yyyy"));
			// The date format set on the next line is what marks this cell as a date, which the
			// output is expected to show after "Fecha: ".
			row.createCell(2).setCellValue(Calendar.getInstance());
			row.getCell(2).setCellStyle(fecha);
			workBook.write(salida);
		}

		ByteArrayOutputStream consola = new ByteArrayOutputStream();
		PrintStream original = System.out;
		// Output is captured and restored in finally, so later tests still print to the console
		// even if readXls throws.
		System.setOut(new PrintStream(consola, true));
		try {
			LanriLia.readXls();
		} finally {
			System.setOut(original);
		}

		String impreso = consola.toString();
		assertTrue(impreso, impreso.contains("Lucia Gomez"));
		// The value 17.9 is expected as "int: 17".
		assertTrue(impreso, impreso.contains("int: 17"));
		assertTrue(impreso, impreso.contains("Fecha: "));
		assertFalse(impreso, impreso.contains("Encabezado"));
	}
}
